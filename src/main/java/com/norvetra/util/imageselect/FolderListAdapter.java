/*
 * Adapter of the folder list: each row shows the folder name with its file count and, loaded
 * through CustomImageLoader, the thumbnail of its first file.
 */
package com.norvetra.util.imageselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.List;

/**
 * Folder rows: the first file as preview, the name and the number of files.
 */
public class FolderListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list appear once the adapter is notified.
	 */
	private List<FolderInfo> dataList;

	public FolderListAdapter(List<FolderInfo> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public FolderInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed. A recycled row keeps its holder
		// in the tag, which saves the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_folder_category_item, parent, false);
			holder = new ViewHolder();
			holder.previewView = (ImageView) convertView.findViewById(R.id.image_preview);
			holder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FolderInfo folderInfo = getItem(position);
		// Example: a folder named Camera with 12 files is shown as "Camera(12)".
		holder.nameView.setText(folderInfo.getName() + "(" + folderInfo.getFileList().size() + ")");
		if (folderInfo.getFileList().size() > 0) {
			CustomImageLoader.getInstance().downLoad(folderInfo.getFileList().get(0).getThumbnailPath(), holder.previewView);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView previewView;
		TextView nameView;
	}
}
