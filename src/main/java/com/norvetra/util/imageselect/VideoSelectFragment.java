/*
 * Shows one folder's videos in a grid and hands the tapped FileItem to an OnSelectMediaListener.
 * getInstance stores the folder as a parcelable argument and the listener on the instance.
 * onAttach restores the folder and, when no listener is set, takes it from the hosting activity,
 * so the host must be a SelectPhotoActivity. initTopBar reads the folder restored in onAttach, and
 * main sets the adapter on the grid that initView finds, so initView must run before main.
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
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class VideoSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private FolderInfo folderInfo;
	private OnSelectMediaListener finishListener;

	/**
	 * folderInfo is kept as an argument, so a fragment the system recreates has it again before
	 * initView, which reads its name for the title.
	 */
	public static VideoSelectFragment getInstance(FolderInfo folderInfo, OnSelectMediaListener finishListener) {
		VideoSelectFragment fragment = new VideoSelectFragment();
		Bundle args = new Bundle();
		args.putParcelable("folderInfo", folderInfo);
		fragment.setArguments(args);
		fragment.finishListener = finishListener;
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		folderInfo = getArguments().getParcelable("folderInfo");
		// A recreated fragment has no listener, so it takes the picker's again.
		if (finishListener == null) {
			finishListener = ((SelectPhotoActivity) context).finishListener;
		}
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.image_select_grid, null);
		initTopBar();

		mGridView = (GridView) mView.findViewById(R.id.gridview);
		// A transparent selector keeps tapped cells from showing a highlight.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(this);
	}

	private TopBar mTopBar;

	private void initTopBar() {
		mTopBar = (TopBar) mView.findViewById(R.id.image_privew_topbar);
		mTopBar.setTitle(folderInfo.getName());
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				// The left button acts like the Back key for the activity.
				getActivity().onBackPressed();
			}
		});
	}

	private VideoSelectAdapter mAdapter;
	private GridView mGridView;

	@Override
	protected void main() {
		// The adapter reads the folder's own list, the same one onItemClick indexes.
		mAdapter = new VideoSelectAdapter(getActivity(), folderInfo.getFileList());
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions index the same list the adapter shows, so the item matches the tapped
		// cell.
		FileItem item = folderInfo.getFileList().get(position);
		finishListener.selectVideoFinish(item);
	}

}
