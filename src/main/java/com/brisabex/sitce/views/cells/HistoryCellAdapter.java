/*
 * Shows history rows with a name and a formatted scan time, and runs an edit mode for deleting
 * rows. In edit mode each row gets a delete icon; tapping the icon toggles it, rotates it and
 * reveals a delete button, whose click goes to the HistoryCellEditListener. inEditState and
 * editStateList are shared by getView, the show and hide methods and onClick. editStateList keeps
 * a 0 or 1 per row position so recycled cells redraw the right state; cellDeleted must be called
 * after a row is removed to keep those positions aligned.
 */
package com.brisabex.sitce.views.cells;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.views.cells.base.BBaseAdapter;
import com.brisabex.sitce2015.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;

public class HistoryCellAdapter extends BBaseAdapter implements View.OnClickListener{
	private HistoryCellEditListener listener;
	private boolean inEditState = false;
	/**
	 * One entry per row position shown so far; 1 means that row's delete button is open.
	 */
	private ArrayList<Integer> editStateList;
	/**
	 * Set on every delete button, whichever path inflates it.
	 */
	private final View.OnClickListener deleteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener != null)
				listener.onDeleteButtonClicked(v);
		}
	};
	
	/**
	 * listener may be null; delete clicks are then ignored.
	 */
	public HistoryCellAdapter(Context context, Object data, HistoryCellEditListener listener) {
		super(context, data);	
		this.listener = listener; 
		
		editStateList = new ArrayList<Integer>(0);
	}
	
	/**
	 * Updates the data and sets whether the cells are shown in edit state
	 * @param data
	 * @param isReset
	 * Becomes the new edit state of the adapter
	 */
	public void updateData(Object data, boolean isReset) {
		super.updateData(data);
		inEditState = isReset;
	}
		
	public void showDeleteButton(View cell, int pos, boolean animate) {
		final HistoryCellWrapper wrapper = (HistoryCellWrapper)cell.getTag();
		// Acts only when the icon is not yet inflated or not visible, so repeated calls from
		// getView do not restart the fade.
		if((wrapper.getDeleteIcon() != null && wrapper.getDeleteIcon().getVisibility() != View.VISIBLE) || wrapper.getDeleteIcon() == null) {
			inEditState = true;
			if(wrapper.getDeleteIcon() == null) {
				final ViewStub deleteIconViewStub = (ViewStub)cell.findViewById(R.id.deleteIconViewStub);
				deleteIconViewStub.inflate();
				// The adapter's own onClick handles icon taps; this is set once, when the stub is
				// first inflated.
				wrapper.getDeleteIcon().setOnClickListener(this);
			}
			// onClick gets the cell back from this tag to find the wrapper.
			wrapper.getDeleteIcon().setTag(cell);
			wrapper.getDeleteIcon().setVisibility(View.VISIBLE);
			
			// Fade in
			if(animate) {
				Animation fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
				wrapper.getDeleteIcon().startAnimation(fade_in);
			}
		}
	}
	
	public void hideDeleteButton(View cell, boolean animate) {
		// Leaving edit mode closes every row's recorded state, so re-entering edit mode shows all
		// rows closed.
		if(inEditState) {
			inEditState = false;
			for(int ctr = 0; ctr < editStateList.size(); ctr++)
				editStateList.set(ctr, 0);
		}
		final HistoryCellWrapper wrapper = (HistoryCellWrapper)cell.getTag();
		
		// Nothing to hide if the icon was never inflated or is already gone.
		if(wrapper.getDeleteIcon() != null && wrapper.getDeleteIcon().getVisibility() != View.GONE) {
			if(animate) {
				// Fade out
				Animation fade_out1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
				fade_out1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						wrapper.getDeleteIcon().setVisibility(View.GONE);
						if(wrapper.getDeleteButton() != null) {
							wrapper.getDeleteButton().setVisibility(View.GONE);
						}
					}
				});
				wrapper.getDeleteIcon().startAnimation(fade_out1);
				
				if(wrapper.getDeleteButton() != null && wrapper.getDeleteButton().getVisibility() == View.VISIBLE) {
					Animation fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
					fade_out.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							wrapper.getDeleteButton().setVisibility(View.INVISIBLE);
						}
					});
					wrapper.getDeleteButton().startAnimation(fade_out);
				}
			} else { // without animation
				wrapper.getDeleteIcon().setVisibility(View.GONE);
				if(wrapper.getDeleteButton() != null) {
					wrapper.getDeleteButton().setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// v is the delete icon; its tag is the cell set in showDeleteButton.
		View cell = (View) v.getTag();
		final HistoryCellWrapper wrapper = (HistoryCellWrapper)cell.getTag();
		
		wrapper.getDeleteIcon().setVisibility(View.VISIBLE);
		wrapper.getDeleteIcon().setSelected(!wrapper.getDeleteIcon().isSelected());
		// The wrapper id is the position set in getView, so the toggle is stored for the row the
		// cell shows now.
		editStateList.set(wrapper.getId(), (wrapper.getDeleteIcon().isSelected()) ? 1 : 0);
		
		if(wrapper.getDeleteIcon().isSelected()) {
			Animation rotateCCW = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_ccw_90);
			wrapper.getDeleteIcon().startAnimation(rotateCCW);
			
			if(wrapper.getDeleteButton() == null) {
				ViewStub deleteBtnViewStub = (ViewStub)cell.findViewById(R.id.deleteBtnViewStub);
				deleteBtnViewStub.inflate();
				// Tagging the button with its cell lets the edit listener find which row was asked
				// to be deleted.
				wrapper.getDeleteButton().setTag(cell);
				wrapper.getDeleteButton().setOnClickListener(deleteButtonListener);
			}
			wrapper.getDeleteButton().setVisibility(View.VISIBLE);
			
			Animation fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			wrapper.getDeleteButton().startAnimation(fade_in);
		} else {
			Animation rotateCW = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_cw_90);
			wrapper.getDeleteIcon().startAnimation(rotateCW);
			
			Animation fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			fade_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					wrapper.getDeleteButton().setVisibility(View.GONE);
				}
			});
			wrapper.getDeleteButton().startAnimation(fade_out);
		}
	}
	
	public static interface HistoryCellEditListener {
		void onDeleteButtonClicked(View v);
	}
	
	/**
	 * Shifts every entry after position one place left and drops the last. For example, [0,1,0]
	 * with position 1 becomes [0,0,0] and then [0,0]. The list must hold at least one entry.
	 */
	public void cellDeleted(int position) {
		// Remove cell id and reset positions
		for(int ctr = position; ctr < editStateList.size() - 1; ctr++) {
			editStateList.set(ctr, editStateList.get(ctr + 1));
		}
		editStateList.remove(editStateList.size() - 1);
	}

	@Override
	public View getCell(int position, View cell, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.history_cell, null);
		
		HistoryCellWrapper wrapper = new HistoryCellWrapper(view);
		view.setTag(wrapper);
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = super.getView(position, convertView, parent);
		HistoryCellWrapper wrapper = (HistoryCellWrapper) cell.getTag();
		// onClick reads this id to index editStateList.
		wrapper.setId(position);
		
		Log.e("", "historyadapter getView: " + editStateList.size() + "<" + position);
		// A row shown again keeps its state; a new row starts closed.
		if (editStateList.size() == position) {
			// Entries are only appended, so positions must first reach getView in order from zero.
			// For example, with size 3, position 3 appends and position 1 reuses its entry.
			editStateList.add(0);
		}
		
		if(inEditState) {
			// This also inflates the delete icon if needed, which the next line depends on.
			showDeleteButton(cell, position, false);
			// A recycled cell takes this row's state, not the one of the row it showed before.
			wrapper.getDeleteIcon().setSelected(editStateList.get(position) == 1);
			
			if(editStateList.get(position) == 1) {
				Animation rotateCCW = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_ccw_90);
				// Zero duration applies the rotated end state at once, so an open row redrawn
				// during scrolling does not visibly animate.
				rotateCCW.setDuration(0);
				wrapper.getDeleteIcon().startAnimation(rotateCCW);
				
				if(wrapper.getDeleteButton() == null) {
					ViewStub deleteBtnViewStub = (ViewStub) cell.findViewById(R.id.deleteBtnViewStub);
					deleteBtnViewStub.inflate();
					wrapper.getDeleteButton().setTag(cell);
					wrapper.getDeleteButton().setOnClickListener(deleteButtonListener);
				}
				wrapper.getDeleteButton().setVisibility(View.VISIBLE);
				
				Animation fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
				fade_in.setDuration(0);
				wrapper.getDeleteButton().startAnimation(fade_in);
			} else {
				// Clears a rotation the recycled cell may still carry from another row.
				wrapper.getDeleteIcon().clearAnimation();
				if(wrapper.getDeleteButton() != null) {
					wrapper.getDeleteButton().setVisibility(View.GONE);
				}
			}
		} else {
			// inEditState is false here, so this only hides the cell's delete views.
			hideDeleteButton(cell, false);
		}
		
		JSONObject rowData = (JSONObject) getItem(position);
		String name = (String) rowData.get("name");
		if(name != null){
			wrapper.getLabel1().setText(name);
		}
		else{
			// Rows without "name" fall back to the visitor name field.
			wrapper.getLabel1().setText((String) rowData.get(DatabaseHandler.FIELD_VISITOR_NAME));
		}
		
		// Parsing the string form accepts a Long or a numeric String; the value is milliseconds
		// since the epoch.
		Long ts = Long.parseLong("" + rowData.get("timestamp"));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts);
		Date date = cal.getTime();
		// Uses a 12-hour clock with an AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		String newDateStr = sdf.format(date);
		wrapper.getLabel2().setText("Latest scanned: " + newDateStr);
		return cell;
	}
}
