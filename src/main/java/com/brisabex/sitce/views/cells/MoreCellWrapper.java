/*
 * Caches the label and image views of one MoreCellAdapter cell. Each view is looked up with
 * findViewById on first use and then reused.
 */
package com.brisabex.sitce.views.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.sitce.views.cells.base.BaseWrapper;
import com.brisabex.sitce2015.R;

public class MoreCellWrapper extends BaseWrapper {
	private TextView label1 = null;
	private ImageView image = null;
	
	public MoreCellWrapper(View base) {
		super(base);
	}
	
	public TextView getLabel() {
		if(label1 == null) {
			label1 = (TextView)base.findViewById(R.id.lbl1);
		}
		return label1;
	}
	
	public ImageView getImage() {
		if(image == null) {
			image = (ImageView)base.findViewById(R.id.image);
		}
		return image;
	}
}
