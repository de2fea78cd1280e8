/*
 * Gives FollowUpCellAdapter cached access to a list cell's label and checkbox.
 */
package com.brisabex.sitce.views.cells;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brisabex.sitce.views.cells.base.BaseWrapper;
import com.brisabex.sitce2015.R;

public class FollowUpCellWrapper extends BaseWrapper {
	private CheckBox checkbox = null;
	private TextView list_cell_text = null;
	public FollowUpCellWrapper(View base) {
		super(base);
	}
	
	public TextView getLabel() {
		// Looked up once and then reused, so repeated getView calls skip findViewById.
		if(list_cell_text == null) {
			list_cell_text = (TextView)base.findViewById(R.id.label);
		}
		return list_cell_text;
	}
	
	public CheckBox getCheckBox() {
		if(checkbox == null) {
			checkbox = (CheckBox)base.findViewById(R.id.check);
		}
		
		return checkbox;
	}
}
