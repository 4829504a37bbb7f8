/*
 * Shows one album's images in a grid and returns a selection to the listener. With a limit of 1, a
 * tap returns that image at once. With a higher limit, taps toggle images in checkList, up to
 * maxSelectNum, and the top bar's right button returns them. onAttach reads the album and limit
 * from the arguments and creates checkList; main() hands both lists to the adapter. Taps update
 * the tapped cell's holder directly instead of redrawing the grid.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvetra.base.BaseFragment;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ImageGridFragment extends BaseFragment implements	AdapterView.OnItemClickListener {

	private ImageGridAdapter mAdapter;
	private GridView mGridView;
	private FolderInfo folderInfo;
	private TopBar mTopBar;
	private OnSelectMediaListener selectFinishListener;
	private int maxSelectNum = 1;
	/**
	 * Only when this is true does the right button return the checked images.
	 */
	private boolean selectMultiple = false;
	private ArrayList<FileItem> checkList;
	
	
	public static ImageGridFragment getInstance(FolderInfo folderInfo,int maxSelectNum,OnSelectMediaListener selectFinishListener){
		ImageGridFragment fragment = new ImageGridFragment();
		fragment.selectFinishListener = selectFinishListener;
		// Arguments, unlike fields, are handed to the fragment the system recreates.
		Bundle args = new Bundle();
		args.putParcelable("folderInfo", folderInfo);
		args.putInt(SelectPhotoActivity.MAX_NUMBER, maxSelectNum);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		folderInfo = getArguments().getParcelable("folderInfo");
		maxSelectNum = getArguments().getInt(SelectPhotoActivity.MAX_NUMBER);
		selectMultiple = maxSelectNum>1;
		// A new empty list on each attach means earlier checks do not survive a reattach.
		checkList = new ArrayList<FileItem>();
		// A recreated fragment has no listener, so it takes the picker's again.
		if (selectFinishListener == null) {
			selectFinishListener = ((SelectPhotoActivity) context).finishListener;
		}
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.image_select_grid, null);
		initTopBar();
		
		mGridView = (GridView) mView.findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(this);
	}
	
	@Override
	protected void main() {
		// The adapter shows folderInfo's list directly, so grid positions equal indexes into
		// getFileList(), which onItemClick relies on.
		mAdapter = new ImageGridAdapter(getActivity(), folderInfo.getFileList(),checkList);
		mGridView.setAdapter(mAdapter);
	}
	
	private void initTopBar(){
		mTopBar = (TopBar) mView.findViewById(R.id.image_privew_topbar);
		// folderInfo must already be set by onAttach, since initView calls this method.
		mTopBar.setTitle(folderInfo.getName());
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				// In single-select mode the right button does nothing, because a tap already
				// finishes the selection.
				if(selectMultiple){
					if(checkList.size()>0){
						selectFinishListener.selectImageFinish(checkList);
					}else{
						Helper.toast(getActivity(), getString(R.string.select_image_alert));
					}
				}
			}
			
			@Override
			public void leftBtnClick() {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		FileItem fileItem = folderInfo.getFileList().get(position);
		if(maxSelectNum == 1){
			ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
			fileItems.add(fileItem);
			selectFinishListener.selectImageFinish(fileItems);
		}else{
			// at the limit only deselection is still allowed
			if(checkList.size() == maxSelectNum && !checkList.contains(fileItem)){
				Helper.toast(getActivity(), getString(R.string.album_select_limit));
				return;
			}
			// The tag is the ViewHolder set by ImageGridAdapter.getView for this cell.
			ImageGridAdapter.ViewHolder viewHolder = (ImageGridAdapter.ViewHolder) view.getTag();
			// With a limit of 3 and two images checked, tapping a third checks it, and tapping a
			// checked one unchecks it.
			if(checkList.contains(fileItem)){
				checkList.remove(fileItem);
				viewHolder.mCheckBox.setImageResource(R.drawable.trans);
				viewHolder.alphaView.setVisibility(View.GONE);
			}else{
				checkList.add(fileItem);
				viewHolder.mCheckBox.setImageResource(R.drawable.top_checkbox_checked);
				viewHolder.alphaView.setVisibility(View.VISIBLE);
			}
			// The right button shows the current count, so it changes with each toggle, e.g. from
			// 2 to 3.
			mTopBar.setRightBtnText(String.format(getString(R.string.album_sure), checkList.size()));
		}
	}
}
