/*
 * Caches the views of one history cell for HistoryCellAdapter, plus the row position the cell
 * currently shows. The delete button and icon sit in ViewStubs, so their getters return null until
 * the adapter inflates the stub. A null result is not cached, so a later call finds the view once
 * it exists.
 */
package com.brisabex.sitce.views.cells;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.sitce.views.cells.base.BaseWrapper;
import com.brisabex.sitce2015.R;

public class HistoryCellWrapper extends BaseWrapper {
	private TextView label1 = null;
	private TextView label2 = null;
	private Button deleteBtn = null;
	private ImageView deleteIcon = null;
	/**
	 * The row position, set by the adapter's getView on every bind.
	 */
	private int id;
	
	public HistoryCellWrapper(View base) {
		super(base);
	}
	
	public TextView getLabel1() {
		if(label1 == null) {
			label1 = (TextView)base.findViewById(R.id.lbl1);
		}
		return label1;
	}
	
	public TextView getLabel2() {
		if(label2 == null) {
			label2 = (TextView)base.findViewById(R.id.lbl2);
		}
		return label2;
	}

	public Button getDeleteButton() {
		if(deleteBtn == null) {
			deleteBtn = (Button)base.findViewById(R.id.inflatedDeleteBtn);
		}
		return deleteBtn;
	}

	public ImageView getDeleteIcon() {
		if(deleteIcon == null) {
			deleteIcon = (ImageView)base.findViewById(R.id.inflatedDeleteIcon);
		}
		return deleteIcon;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public final int getId() {
		return id;
	}
	

}
