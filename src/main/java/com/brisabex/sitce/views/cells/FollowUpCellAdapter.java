/*
 * Shows a list of named rows, each with a checkbox, and keeps track of which rows are checked.
 * getCell builds a cell from the list_cell layout and stores a FollowUpCellWrapper in its tag;
 * getView reads that wrapper back to set the label and checkbox for the row's JSON data. Ticks are
 * recorded by position in checkList. A row whose name occurs inside productsoractions starts out
 * checked until its checkbox first fires a change.
 */
package com.brisabex.sitce.views.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brisabex.sitce.views.cells.base.BBaseAdapter;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONObject;

public class FollowUpCellAdapter extends BBaseAdapter {
	/**
	 * Maps a row position (an Integer, taken from the checkbox tag) to that row's last checked
	 * state; rows never changed have no entry.
	 */
	JSONObject checkList = new JSONObject();
	/**
	 * Names of rows to show checked; a name is matched as a substring, so "Pen" also matches
	 * inside "Pencil".
	 */
	public String productsoractions;
	
	public FollowUpCellAdapter(Context context, Object data, String actions) {
		super(context, data);
		this.productsoractions = actions;
	}
	
	public final JSONObject getCheckList() {
		return checkList;
	}
	
	@Override
	public View getCell(int position, View cell, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_cell, null);
		
		FollowUpCellWrapper wrapper = new FollowUpCellWrapper(view);
		// The position tag is the key CheckListener uses when it writes to checkList.
		wrapper.getCheckBox().setTag(position);
		JSONObject rowData = (JSONObject) getItem(position);
		wrapper.getCheckBox().setOnCheckedChangeListener(new CheckListener(rowData));
		view.setTag(wrapper);
		return view;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = super.getView(position, convertView, parent);
		FollowUpCellWrapper wrapper = (FollowUpCellWrapper) cell.getTag();
		JSONObject rowData = (JSONObject) getItem(position);
		wrapper.getLabel().setText((String) rowData.get("name"));
		// Reset before setChecked on a recycled cell, because setChecked fires the listener and
		// the listener records the state under this tag and ends this row's preselection.
		wrapper.getCheckBox().setTag(position);
		wrapper.getCheckBox().setOnCheckedChangeListener(new CheckListener(rowData));
		// The int autoboxes to Integer, matching the Integer keys that setTag(position) puts in
		// checkList.
		Boolean checked = (Boolean) checkList.get(position);
		if( -1 != (productsoractions.indexOf(rowData.get("name").toString())))
			checked= true;
		// A row with no recorded state shows unchecked.
		wrapper.getCheckBox().setChecked((checked == null)?false:checked);
		return cell;
	}
	
	/**
	 * Records one row's checkbox changes and ends that row's preselection.
	 */
	class CheckListener implements CompoundButton.OnCheckedChangeListener{
		JSONObject rowData;
		CheckListener(JSONObject rowData){
			this.rowData= rowData;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			checkList.put(buttonView.getTag(), isChecked);
			// replace drops every occurrence of the name. For example, "A,B" with row "B" becomes
			// "A,", so getView stops forcing that row to checked.
			if( -1 != (productsoractions.indexOf(rowData.get("name").toString())))
				productsoractions = productsoractions.replace(rowData.get("name").toString(),"");
		}
	}
}
