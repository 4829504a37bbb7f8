package com.norvetra.activity.more.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.view.NonScrollableGridView;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * One row per album: its date over a grid of thumbnails. It keeps the caller's list by reference.
 * A tap on a thumbnail reports the album's and the picture's positions.
 */
public class ImageListAdapter extends BaseAdapter {

	private ArrayList<AlbumItem> datas;
	private OnGroupClickListener mOnGroupClickListener;

	public ImageListAdapter(ArrayList<AlbumItem> list, OnGroupClickListener listener) {
		this.datas = list;
		this.mOnGroupClickListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_item, parent, false);
			holder.dateView = (TextView) convertView.findViewById(R.id.album_date);
			holder.gridView = (NonScrollableGridView) convertView.findViewById(R.id.album_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlbumItem item = datas.get(position);
		holder.dateView.setText(item.getDate());
		holder.gridView.setAdapter(new ImageGridAdapter(item.getFolderData()));
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
				if (mOnGroupClickListener != null) {
					mOnGroupClickListener.onGroupClick(view, position, childPosition);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView dateView;
		NonScrollableGridView gridView;
	}

	/** The thumbnails of one album. */
	class ImageGridAdapter extends BaseAdapter {
		private ArrayList<BaseImage> images;

		ImageGridAdapter(ArrayList<BaseImage> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_album_image, parent, false);
			}
			CustomImageLoader.getInstance().downLoad(images.get(position).getSmallImage(), (ImageView) convertView);
			return convertView;
		}
	}

	public interface OnGroupClickListener {
		public void onGroupClick(View childView, int groupPosition, int childPosition);
	}
}
