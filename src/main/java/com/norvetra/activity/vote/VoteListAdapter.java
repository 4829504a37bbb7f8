/*
 * Binds VoteItem objects to vote_list_item rows with the view-holder pattern: a new row is
 * inflated and its four views found once, then kept in the row's tag so recycled rows skip the
 * lookups. Each bind reloads the picture through CustomImageLoader and sets title, description and
 * date.
 */
package com.norvetra.activity.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * Rows of the vote list: picture, title, description and date. It keeps the caller's list by
 * reference, so changes show after notifyDataSetChanged.
 */
public class VoteListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<VoteItem> datas;

	public VoteListAdapter(Context context, ArrayList<VoteItem> list) {
		// The inflater is taken once from the context and reused for every new row.
		this.mInflater = LayoutInflater.from(context);
		this.datas = list;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false gives the row the parent's layout parameters without
			// attaching it; the AdapterView adds the row itself and rejects an addView from here.
			convertView = mInflater.inflate(R.layout.vote_list_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.vote_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.vote_title);
			holder.descView = (TextView) convertView.findViewById(R.id.vote_desc);
			holder.dateView = (TextView) convertView.findViewById(R.id.vote_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VoteItem item = datas.get(position);
		CustomImageLoader.getInstance().downLoad(item.getImageUrl(), holder.imageView);
		holder.titleView.setText(item.getTitle());
		holder.descView.setText(item.getDesc());
		holder.dateView.setText(item.getDate());
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView titleView, descView;
		TextView dateView;
	}
}
