/*
 * Shows the user's saved album images as a pull-to-refresh list of folders, each holding images.
 * datas is filled from the album-list request and is the one list the adapter, the image preview
 * and the delete-notice receiver all read and change. A tap on an image flattens every folder into
 * one list and opens the browser at that image. A delete notice removes the image from its folder,
 * and the folder too once it is empty. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.norvetra.activity.more.favorite;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.AlbumBrowseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAlbumActivity extends BaseActivity{
	
	/**list view*/
	private ListView mListView;
	/**list adapter*/
	private ImageListAdapter mAdapter;
	/**list datas*/
	private ArrayList<AlbumItem> datas;
	/**refresh layout*/
	private CustomRefreshLayout refreshLayout;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album);
		initTopBar();
		// The list view must be looked up here before main() gives it the adapter.
		initListView();
		registerReceiver();

	}

	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.my_ablum_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {}
			
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}
	
	private void initListView(){
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		mListView = (ListView) findViewById(R.id.pull_refresh_list);
		mListView.setDivider(getResources().getDrawable(R.color.transparent));
		//pull to refresh
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A manual pull reloads the whole list. The spinner is cleared in onFinish of the
				// request.
				requestAlbumList();
			}
		});
		
	}
	
	@Override
	protected void main() {
		// datas is created here, and startLoadAnimation reads its size, so it depends on this hook
		// having run first.
		datas = new ArrayList<AlbumItem>();
		mAdapter = new ImageListAdapter(datas, new ImageListAdapter.OnGroupClickListener() {
			
			@Override
			public void onGroupClick(View childView, int groupPosition, int childPosition) {
				previewImage(groupPosition, childPosition);
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void startLoadAnimation() {
		// The list loads itself only when empty and no refresh is running, so repeat calls do not
		// start a second request. setRefreshing(true) shows the spinner for this automatic load as
		// well.
		if(datas.size() == 0){
			if(!refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(true);
				requestAlbumList();
			}
		}	
	}
	
	/**
	 * 预览图片
	 * @param groupPosition
	 * @param childPosition
	 */
	private void previewImage(int groupPosition, int childPosition){
		// Gets the tapped image first, so its position in the flattened list can be found by id.
		BaseImage childImage = datas.get(groupPosition).getFolderData().get(childPosition);
		ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
		// The browser gets the images of every folder in folder order. Example: folders of 3 and 2
		// images with group 1, child 0 tapped gives index 3 if ids are unique.
		for(int i = 0; i < datas.size(); i++){
			imageList.addAll(datas.get(i).getFolderData());
		}
		// Stays 0 when no id matches, so the browser then opens at the first image.
		int currentPosition = 0;
		for(int c = 0; c < imageList.size(); c++){
			if(imageList.get(c).getId() == childImage.getId()){
				currentPosition = c;
				break;
			}
		}
		Intent intent = new Intent(MyAlbumActivity.this, AlbumBrowseActivity.class);
		intent.putParcelableArrayListExtra("PhotoList", imageList);
		intent.putExtra("position", currentPosition);
		MyAlbumActivity.this.startActivity(intent);
	}
	
	/**
	 * 我的相册列表
	 */
	private void requestAlbumList(){
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		IhimeeClient.get(this, BaseURL.ALBUM_LIST, params, new RequestInterface(){
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				albumListHttpSuccess(jsonObject);
			}
			
			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(MyAlbumActivity.this, getString(R.string.network_data_no));
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// The spinner is stopped here rather than in onSuccess or onFailure, so that
				// neither of those needs to stop it.
				refreshLayout.setRefreshing(false);
			}
			
		});
	}
	
	private void albumListHttpSuccess(JSONObject jsonObject){
		BaseList<AlbumItem> baseList = ParseJSON.parseMyAlbum(jsonObject);
		// The list changes only when baseModel accepts the parsed result. Otherwise the current
		// entries stay.
		if(ParseJSON.baseModel(this, baseList)){
			// Clears and refills in place instead of replacing the list, so the object passed to
			// the adapter's constructor stays in the field. A refresh replaces entries rather than
			// adding to them.
			datas.clear();
			datas.addAll(baseList.getList());
			if(datas.size() == 0){
				Helper.toast(MyAlbumActivity.this, getString(R.string.no_content));
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("norvetra.action.DELETE_FAVORITES_IMAGE");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
	}
	/**receiver */
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver(){
		@Override
		public void onReceive(Intent intent) {
			// A notice without image_id gives -1, which is then compared with every image id.
			int imageId = intent.getIntExtra("image_id", -1);
			for(int i = 0; i < datas.size(); i++){
				AlbumItem albumItem = datas.get(i);
				ArrayList<BaseImage> imageList = albumItem.getFolderData();
				for(int j= 0; j < imageList.size(); j++){
					if(imageId == imageList.get(j).getId()){
						// Only the first image with a matching id is removed, and the method
						// returns at once. Returning also avoids continuing the loops after the
						// lists have been changed.
						imageList.remove(j);
						if(imageList.size() == 0){
							// A folder left with no images is dropped, so the list shows no empty
							// groups.
							datas.remove(i);
						}
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
			}			
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering is needed because the anonymous receiver holds this activity and changes
		// datas and mAdapter.
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
	}
	
}
