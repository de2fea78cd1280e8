/*
 * Fills a simple list of rows, each with a label and an image, from JSON row data. getCell builds
 * a cell from the more_cell layout and stores a MoreCellWrapper in its tag. getView reads that
 * wrapper back and sets the row's "name" text and "res" image.
 */
package com.brisabex.sitce.views.cells;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisabex.sitce.views.cells.base.BBaseAdapter;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONObject;

public class MoreCellAdapter extends BBaseAdapter {
	
	public MoreCellAdapter(Context context, Object data) {
		super(context, data);
	}
	
	@Override
	public View getCell(int position, View cell, ViewGroup parent) {
		Log.i("","*********new cell "+position);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.more_cell, null);
		
		MoreCellWrapper wrapper = new MoreCellWrapper(view);
		view.setTag(wrapper);
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cell = super.getView(position, convertView, parent);
		MoreCellWrapper wrapper = (MoreCellWrapper) cell.getTag();
		JSONObject rowData = (JSONObject) getItem(position);
		wrapper.getLabel().setText((String) rowData.get("name"));
		// "res" holds a drawable resource id; parsing its string form accepts an Integer or a
		// numeric String.
		wrapper.getImage().setImageResource(Integer.parseInt("" + rowData.get("res")));
		
		return cell;
	}
}
