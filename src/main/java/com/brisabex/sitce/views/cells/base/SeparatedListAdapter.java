/*
 * Lays out each section as one header row followed by that section's rows, and locate maps every
 * list position back to a section and a row. Headers sit in an ArrayAdapter that is kept in step
 * with the section list, so sections must only be added through addSection. Header rows take view
 * type 0, and each section gets a block of types placed after the blocks of all earlier sections.
 */
package com.brisabex.sitce.views.cells.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.brisabex.sitce2015.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters in one list, each section's rows under a header row.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	public Adapter getAdapter(int section) {
		return sections.get(section);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) {
			// The extra one is the header, so sections of 2 and 3 rows give 7 positions.
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter adapter : sections) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return TYPE_HEADER;
		}
		// For example, if section 0 has 2 view types, a row of type t in section 1 gets 1 + 2 + t.
		int type = 1;
		for (int i = 0; i < at[0]; i++) {
			type += sections.get(i).getViewTypeCount();
		}
		return type + sections.get(at[0]).getItemViewType(at[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? headers.getItem(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? headers.getView(at[0], convertView, parent)
				: sections.get(at[0]).getView(at[1], convertView, parent);
	}

	/**
	 * The section of a list position and the row inside that section, -1 for its header.
	 */
	private int[] locate(int position) {
		int section = 0;
		// Trace with sections of 2 and 3 rows. Position 4 is more than 2, so it becomes 1 in
		// section 1, which is row 0. Position 3 becomes 0 there, which is the header. Position 2
		// stays in section 0 as row 1. A position at or past getCount runs past the last section,
		// and sections.get throws IndexOutOfBoundsException.
		while (position > sections.get(section).getCount()) {
			position -= sections.get(section).getCount() + 1;
			section++;
		}
		return new int[] { section, position - 1 };
	}
}
