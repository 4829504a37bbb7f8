/*
 * Scans the device's media store for images or videos, groups them into albums, and lists the
 * albums under a header row that starts a camera capture. main() starts a background task that
 * fills mFolderData, a list the adapter shares, so the task refreshes it in place and notifies the
 * adapter. A tap on the header asks the listener for a capture. A tap on an album replaces this
 * fragment in R.id.content with a grid or video picker for that album and puts it on the back
 * stack. The select type and limit travel as arguments; the listener comes from getInstance or,
 * after recreation, from the hosting activity.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetra.base.BaseFragment;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private FolderListAdapter mAdapter;
	/**
	 * This list and the adapter's list are the same object, so it is only ever cleared and
	 * refilled, never reassigned after initView.
	 */
	private List<FolderInfo> mFolderData;
	/**
	 * These defaults are overwritten in onAttach by the values getInstance put in the arguments.
	 */
	private int maxSelectNum = 1, selectType = SelectType.IMAGE.value;
	private OnSelectMediaListener mediaListener;
	
	public static FolderListFragment getInstance(int selectType,int maxSelectNum,OnSelectMediaListener mediaListener){
		FolderListFragment fragment = new FolderListFragment();
		// Arguments, unlike fields, are handed to the fragment the system recreates.
		Bundle args = new Bundle();
		args.putInt(SelectPhotoActivity.SELECT_TYPE, selectType);
		args.putInt(SelectPhotoActivity.MAX_NUMBER, maxSelectNum);
		fragment.setArguments(args);
		fragment.mediaListener = mediaListener;
		return fragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		selectType = getArguments().getInt(SelectPhotoActivity.SELECT_TYPE);
		maxSelectNum = getArguments().getInt(SelectPhotoActivity.MAX_NUMBER);
		// A recreated fragment has no listener, so it takes the picker's again.
		if (mediaListener == null) {
			// The cast means this fragment only works when hosted by SelectPhotoActivity.
			mediaListener = ((SelectPhotoActivity) context).finishListener;
		}
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.image_folder_list, null);
		initTopBar();
		
		ListView mListView = (ListView) mView.findViewById(R.id.folder_listview);
		// The header takes list position 0, so every album row sits one position after its index
		// in mFolderData.
		mListView.addHeaderView(getHeadView(selectType));
		mFolderData = new ArrayList<FolderInfo>();
		mAdapter = new FolderListAdapter(mFolderData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void initTopBar(){
		TopBar mTopBar = (TopBar) mView.findViewById(R.id.image_folder_topbar);
		mTopBar.setTitle(getString(R.string.select_album));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
			}
			
			@Override
			public void leftBtnClick() {
				getActivity().onBackPressed();
			}
		});
	}
	
	/**
	 * Any select type other than IMAGE gets the video header, so the header's look and the capture
	 * it triggers in onItemClick always agree.
	 */
	private View getHeadView(int functionType){
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.image_folder_category_item, null);
		TextView titleView = (TextView) headView.findViewById(R.id.folder_name);
		ImageView previewView = (ImageView) headView.findViewById(R.id.image_preview);
		if(functionType == SelectType.IMAGE.value){
			previewView.setImageResource(R.drawable.camera_select_icon);
			titleView.setTextColor(Color.parseColor("#F9A300"));
			titleView.setText(getString(R.string.photograph));
		}else{
			titleView.setTextColor(Color.parseColor("#01CF97"));
			previewView.setImageResource(R.drawable.video_select_icon);
			titleView.setText(getString(R.string.record_video));
		}
		return headView;
	}
	
	@Override
	protected void main() {
		// Each call starts a new scan task; the scan's result replaces the whole album list.
		new ScanFolderTask().execute();
	}

	class ScanFolderTask extends AsyncTask<String, Integer, List<FolderInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the scan starts and removed in
			// onPostExecute or onCancelled.
			showCustomDialog(getString(R.string.scanning));
		}

		@Override
		protected List<FolderInfo> doInBackground(String... path) {
			// Returns null when the fragment is no longer attached, and onPostExecute then does
			// nothing.
			if(getActivity() == null){
				return null;
			}else{
				// This runs off the UI thread. Both scans only build and return a new list,
				// leaving mFolderData alone until onPostExecute.
				return selectType == SelectType.IMAGE.value?getImageFolder():getVideoFolder();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeCustomDialog();
			Helper.log("onCancelled");
		}

		@Override
		protected void onPostExecute(List<FolderInfo> result) {
			// A fragment left during the scan has lost its activity, and with it the window of
			// the dialog and the toast.
			if(getActivity() == null){
				return;
			}
			removeCustomDialog();
			// An empty or null result leaves the previous list, here only the header, in place and
			// shows a toast.
			if(result == null || result.size() == 0){
				Toast.makeText(getActivity(), getString(R.string.no_resource), Toast.LENGTH_SHORT).show();
			}else{
				// Refilling the existing list in place keeps the adapter's reference valid.
				// Reassigning mFolderData would leave the adapter showing the old list.
				mFolderData.clear();
				mFolderData.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position 0 is the header row added in initView.
		if (position == 0) {
			if(selectType == SelectType.IMAGE.value){
				mediaListener.imageCapture();
			}else{
				mediaListener.videoCapture();
			}
		} else {
			// The header offset is undone here, e.g. list position 3 maps to mFolderData index 2,
			// the third album.
			FolderInfo folderInfo = mFolderData.get(position - 1);
			Fragment fragment;
			if(selectType == SelectType.IMAGE.value){
				fragment = ImageGridFragment.getInstance(folderInfo,maxSelectNum,mediaListener);
			}else{
				// The video picker takes no limit, while the image grid gets maxSelectNum.
				fragment = VideoSelectFragment.getInstance(folderInfo,mediaListener);
			}
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The back stack entry lets back return to this list;
			// SelectPhotoActivity.onBackPressed pops only while more than one entry exists.
			ft.addToBackStack(null);
			ft.commit();
		}

	}
	
	/**
	 * 获得图片列表
	 */
	private ArrayList<FolderInfo> getImageFolder() {
		ArrayList<FolderInfo> itemList = new ArrayList<FolderInfo>();
		String[] projection = { 
				MediaStore.Images.Media._ID, 
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
				MediaStore.Images.Media.DATA };
		// The empty selection string filters nothing. Sorting by DATE_TAKEN descending puts the
		// newest files first in each album and orders albums by their newest file.
		Cursor cursor = application.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "",null,MediaStore.Images.Media.DATE_TAKEN+" DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				int folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				
				File mFile = new File(path);
				// File.length() is 0 for a missing or empty file, so both are skipped, as is any
				// path with a component starting with a dot, such as a hidden folder.
				if(mFile.length()<1||path.contains("/.")){
					Helper.log("file **filter:"+path+", "+mFile.length());
					continue;
				}
				
				FileItem item = new FileItem();
				item.setId(id);
				item.setPath(path);
				item.setThumbnailPath(path);
				
				// Grouping works by BUCKET_ID through a linear search over the albums found so
				// far. The first file seen in a bucket creates the album and supplies its display
				// name.
				boolean folderExist = false;
				for (FolderInfo info : itemList) {
					if (info.getId() == folderId) {
						folderExist = true;
						info.addFile(item);
						break;
					}
				}
				if (!folderExist) {
					FolderInfo folderInfo = new FolderInfo(folderId, folderName);
					folderInfo.addFile(item);
					itemList.add(folderInfo);
				}
			}
			// The cursor is closed only when the query returned one; a null cursor yields an empty
			// list.
			cursor.close();
		}
		return itemList;
	}
	
	/**
	 * 获得视频列表
	 */
	private ArrayList<FolderInfo> getVideoFolder() {
		ArrayList<FolderInfo> itemList = new ArrayList<FolderInfo>();
		String[] projection = { 
				MediaStore.Video.Media._ID, 
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, 
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION};
		Cursor cursor = application.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "",null,MediaStore.Video.Media.DATE_TAKEN+" DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				int folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
				String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				// MediaStore reports DURATION in milliseconds.
				int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
				
				File mFile = new File(path);
				// Unlike the image scan, this one has no hidden-path filter. It drops videos with
				// a non-positive duration or an empty or missing file.
				if(duration<=0||mFile.length()<1){
					continue;
				}
				
				FileItem item = new FileItem();
				item.setId(id);
				item.setPath(path);
				item.setThumbnailPath(path);
				item.setDuration(duration);
				
				boolean folderExist = false;
				for (FolderInfo info : itemList) {
					if (info.getId() == folderId) {
						folderExist = true;
						info.addFile(item);
						break;
					}
				}
				if (!folderExist) {
					FolderInfo folderInfo = new FolderInfo(folderId, folderName);
					folderInfo.addFile(item);
					itemList.add(folderInfo);
				}
			}
			cursor.close();
		}
		return itemList;
	}
	
}
