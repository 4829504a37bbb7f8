/*
 * Video variant of the text editor, reusing its text, class selection and publish flow. It adds a
 * video picked through SelectPhotoActivity, shows its thumbnail and plays it on tap. The picker
 * opens right away on first creation, and later picks replace the video. getDynamicItem wraps the
 * picked file's path, thumbnail and duration into a DynamicVideo and refuses to publish without
 * one. The picked FileItem is kept in the saved state.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.ihimee.chs.R;

public class WndGroupDynamicVideoEditor extends WndGroupDynamicTextEditor {

	/**
	 * Two request codes keep the automatic first pick apart from "change video" picks: cancelling
	 * the first leaves the editor, cancelling later keeps the current video.
	 */
	private static final int SELECT_VIDEO_FIRST = 10;
	private static final int SELECT_VIDEO = 11;

	private ImageView videoImageView;
	private FileItem videoItem;
	
	private View changeVideoBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub stub = (ViewStub) findViewById(R.id.video_create_layout);
		// The preview views live in the stub layout, so it is inflated before they are looked up.
		stub.inflate();

		videoImageView = (ImageView) findViewById(R.id.video_preivew);
		changeVideoBtn = findViewById(R.id.change_other_video);
		
		if(savedInstanceState != null){
			videoItem = savedInstanceState.getParcelable("videoItem");
			initVideoView();
		} else {
			// The picker opens at once, on the first creation only. Cancelling this first pick
			// leaves the editor, as handled in onActivityResult.
			selectVideo(SELECT_VIDEO_FIRST);
		}
		// Being private, this does not override the parent's private initViewListener, which
		// super.onCreate already ran, so both sets of listeners apply.
		initViewListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored only once a video is picked; on restore a missing entry yields null and
		// initVideoView then does nothing.
		if(videoItem != null){
			outState.putParcelable("videoItem", videoItem);
		}
	}

	private void initViewListener() {
		videoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		
		changeVideoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectVideo(SELECT_VIDEO);
			}
		});
	}

	private void selectVideo(int requestCode) {
		Intent intent = new Intent();
		intent.putExtra(SelectPhotoActivity.SELECT_TYPE, SelectType.VIDEO.value);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void selectVideoResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Any result other than OK leaves the previous video in place.
			videoItem = data.getParcelableExtra(SelectPhotoActivity.SELECT_VIDEO);
			initVideoView();
		}
	}

	private void initVideoView() {
		if (videoItem != null) {
			CustomImageLoader.getInstance().downLoad(videoItem.getThumbnailPath(), videoImageView);
		}
	}

	private void playVideo() {
		if (videoItem != null) {
			Bundle extras = new Bundle();
			extras.putString("VideoPath", videoItem.getPath());
			extras.putString("videoTitle", videoItem.getFileName());
			IntentUtil.start_activity(this, VideoPlayActivity.class, extras);
		}
	}
	
	@Override
	protected DynamicItem getDynamicItem() {
		DynamicItem dynamic = null;
		if (videoItem == null) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return null;
		} else {
			DynamicVideo mDynamicVideo = new DynamicVideo();
			mDynamicVideo.setThumbPath(videoItem.getThumbnailPath());
			mDynamicVideo.setPath(videoItem.getPath());
			// Duration is stored as text through string concatenation.
			mDynamicVideo.setDuration(videoItem.getDuration() + "");
			
			dynamic = new DynamicItem();
			dynamic.setType(DynamicType.VIDEO.value);
			dynamic.setVideoItem(mDynamicVideo);
		}
		return dynamic;
	}
	
	@Override
	protected boolean giveUpContext() {
		// Back asks for confirmation when either text or a video would be lost.
		return super.giveUpContext()||videoItem!=null;
	};
	
	@Override
	protected DynamicType getDynamicType() {
		return DynamicType.VIDEO;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_VIDEO_FIRST:
			if (resultCode == RESULT_CANCELED) {
				// Runs the text editor's onBackPressed. With no text and no video yet it closes
				// straight away without a dialog.
				super.onBackPressed();
				return;
			}
		// A first pick that was not cancelled falls through to here and is handled like a later
		// pick.
		case SELECT_VIDEO:
			selectVideoResult(resultCode, data);
			break;
		default:
			break;
		}
	}
}
