/*
 * Feeds a list of strings to a ListView, one dialog_list_item row per string, reusing a recycled
 * row whenever the ListView passes one in; row ids are simply the positions.
 */
package com.norvetra.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.List;

/**
 * One text row per item of a list dialog.
 */
public class DialogListAdapter extends BaseAdapter {

	private List<String> items;

	public DialogListAdapter(List<String> items) {
		// The list is held, not copied, so a caller's later changes show once notifyDataSetChanged
		// is called.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself; passing parent still
			// lets the row's root keep its layout params.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.dialog_item_text_view);
		textView.setText(items.get(position));
		return convertView;
	}
}
