/*
 * Full-screen pager over a photo list whose bottom bar can delete the current photo from the
 * server album or save it locally. It inflates the shared button row into the base class's
 * bottomLayout, relabels one button as delete, and titles each page with the photo's creation time
 * instead of a counter. A confirmed delete sends a request keyed by the photo id. On a validated
 * reply the photo is removed from the shared photoList, a notice carrying its id is sent, and the
 * pager refreshes or the activity closes. Leaving through onBackPressed returns the current list
 * as the result.
 */
package com.norvetra.priview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class AlbumBrowseActivity extends BaseBrowseActivity {
	
	Button saveToLocal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
		// bottomLayout exists only after super.onCreate has run initLayout, so this must follow
		// the super call.
		bottomLayout.addView(view);
		initViewListener();
	}

	private void initViewListener() {
		// The layout's save-to-album button is reused here as the delete button, so its id does
		// not match its role.
		Button deleteBtn = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		deleteBtn.setText(R.string.delete);
		saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		saveToLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = mViewPager.getCurrentItem();
				BaseImage mBaseImage = photoList.get(index);
				Helper.savePhoto(AlbumBrowseActivity.this,mBaseImage.getBigImage());
			}
		});
	}

	@Override
	protected void firstTimeTitle(int currentPosition) {
		BaseImage mBaseImage = photoList.get(currentPosition);
		// Replaces the base "n/total" title. The base onPageSelected sets the counter first and
		// then calls onImagePageSelected, which leads here, so the time is what stays shown.
		String time = DateFormat.formatPreviewTime(getString(R.string.time_format_preview), mBaseImage.getCreateTime());
		mTopBar.setTitle(time);
	}
	
	@Override
	protected void onImageClick(int currentPosition) {
		super.onImageClick(currentPosition);
		onBackPressed();
	}
	
	@Override
	protected void onImagePageSelected(int currentItem) {
		firstTimeTitle(currentItem);
	}
	
	private void showDeleteDialog() {
		DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {

			@Override
			public void onSureClick() {
				requestDeleteImage();
			}

			@Override
			public void onClearClick() {
			}
		});
	}
	
	private void requestDeleteImage() {
		// The id is taken from the page shown when the request starts; the reply handler reads the
		// current page again.
		int index = mViewPager.getCurrentItem();
		int id = photoList.get(index).getId();
		showCustomDialog(getString(R.string.delete_loading));
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("Id", ""+id);
		IhimeeClient.get(this, BaseURL.DEL_IMAGE_FROM_ALBUM, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				deleteImageHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(AlbumBrowseActivity.this, getString(R.string.network_data_no));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	private void deleteImageHttpSuccess(JSONObject response) {
		BaseModel model = ParseJSON.baseValidate(response);
		if (ParseJSON.baseModel(this,model)) {
			int index = mViewPager.getCurrentItem();
			// Read before the remove below, which shifts later photos down one index.
			int imageId = photoList.get(index).getId();
			deleteImageAction(imageId);
			photoList.remove(index);
			// Example: deleting the only photo leaves size 0, so the activity closes with an empty
			// list. With 3 photos, 2 remain, and the adapter rebuilds every page because its
			// getItemPosition returns POSITION_NONE.
			if (photoList.size() == 0) {
				onBackPressed();
			} else {
				mAdapter.notifyDataSetChanged();
				// The title uses the pager's current item after the refresh, not the removed
				// index.
				firstTimeTitle(mViewPager.getCurrentItem());
			}
			Helper.toast(this, getString(R.string.delete_success));
		}
	}
	
	private void deleteImageAction(int imageId) {
		Intent intent = new Intent("norvetra.action.DELETE_FAVORITES_IMAGE");
		intent.putExtra("image_id", imageId);
		NoticeManageCenter.getInstance().sendNotice(intent);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// This is the same list object the adapter shows, so deletions made here reach the caller.
		intent.putParcelableArrayListExtra(PHOTO_LIST, photoList);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
