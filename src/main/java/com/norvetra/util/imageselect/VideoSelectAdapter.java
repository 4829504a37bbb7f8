/*
 * Feeds a grid with one cell per FileItem, showing a square thumbnail through CustomImageLoader
 * and the item's duration as hh:mm:ss. getView builds a cell and its ViewHolder only when no
 * recycled view is given, then rebinds both views for the position on every call. The adapter
 * keeps the caller's list itself, so getCount and getItem follow later changes to that list.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class VideoSelectAdapter extends BaseAdapter {
	private ArrayList<FileItem> dataList;
	private LayoutInflater mInflater;

	public VideoSelectAdapter(Context context, ArrayList<FileItem> dataList) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public FileItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int width = parent.getResources().getDisplayMetrics().widthPixels;
			// Splits the screen width into three columns after taking 8 pixels per column for
			// spacing: a 1080-pixel-wide screen gives (1080 - 24) / 3 = 352, so each thumbnail is
			// 352 by 352 pixels.
			int itemWidth = (width - 8 * 3) / 3;
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.video_select_grid_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(
					itemWidth, itemWidth));

			holder.durationView = (TextView) convertView
					.findViewById(R.id.duration_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileItem mFileItem = getItem(position);
		// Both views are set on every call, so a recycled cell never keeps the previous item's
		// thumbnail or duration.
		CustomImageLoader.getInstance().downLoad(mFileItem.getThumbnailPath(), holder.imageView);
		holder.durationView.setText(formatDuration(mFileItem.getDuration()));
		return convertView;
	}
	
	/**
	 * Takes milliseconds: 3725000 gives 3725 seconds, hour 1, minute 2 (125 / 60), second 5, so
	 * the result is "01:02:05".
	 */
	private String formatDuration(int duration){
		int second = duration / 1000; 
		int hour = second / 60 / 60; 
		int minute = ((second - (hour * 60 * 60)) / 60); 
		second = (second - (hour * 60 * 60) - (minute * 60)); 
		
		return new StringBuilder(twoDigits(hour)).append(":").append(twoDigits(minute)).append(":").append(twoDigits(second)).toString();
	}

	private String twoDigits(int value) {
		// Pads only values below 10; an hour count of 100 or more prints all its digits.
		return value < 10 ? "0" + value : "" + value;
	}

	class ViewHolder {
		ImageView imageView;
		TextView durationView;
	}
}
