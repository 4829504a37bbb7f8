/*
 * Backs the image grid of one album, drawing each file as a square thumbnail with a check overlay
 * when the file is in checkList. Both lists are handed in by ImageGridFragment, which owns them
 * and changes checkList on taps. The fragment also repaints the tapped cell through the ViewHolder
 * this adapter stores as the view's tag.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<FileItem> dataList;
	/**
	 * This is the same list object the fragment mutates, so a redraw always reflects the current
	 * selection.
	 */
	private ArrayList<FileItem> checkList;

	public ImageGridAdapter(Context context, ArrayList<FileItem> dataList,ArrayList<FileItem> checkList) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.checkList = checkList;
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
		ViewHolder holder = null;
		if (convertView == null) {
			// Cells are sized for three columns with 24 px of total spacing, e.g. a 1080 px wide
			// screen gives (1080 - 24) / 3 = 352 px squares.
			int width = parent.getResources().getDisplayMetrics().widthPixels;
			int itemWidth = (width - 24) / 3;
			
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.image_select_grid_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth));
			holder.mCheckBox = (ImageView) convertView.findViewById(R.id.checkBox1);
			holder.alphaView = convertView.findViewById(R.id.alpha_view);
			holder.alphaView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth));
			// ImageGridFragment.onItemClick reads this tag to update the check mark without
			// notifying the adapter.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileItem mFileItem = getItem(position);
		CustomImageLoader.getInstance().downLoad(mFileItem.getPath(),holder.imageView);
		// Both branches set the overlay and the check icon because a recycled view may still show
		// the state of the item it held before.
		if(checkList.contains(mFileItem)){
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.mCheckBox.setImageResource(R.drawable.top_checkbox_checked);
		}else{
			holder.alphaView.setVisibility(View.GONE);
			holder.mCheckBox.setImageResource(R.drawable.trans);
		}
		return convertView;
	}
	
	public class ViewHolder {
		ImageView imageView,mCheckBox;
		View alphaView;
	}

}
