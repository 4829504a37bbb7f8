/*
 * Hosts the media picker. It reads the select type and limit from the starting intent, places
 * FolderListFragment in R.id.content, and receives every outcome through finishListener. Chosen or
 * photographed images are returned at once as a parcelable list under SELECT_IMAGES. Chosen or
 * recorded videos are first compressed into a new mp4 under BasePath.RESOURCE_PATH and returned
 * under SELECT_VIDEO, both after success and after failure. Camera captures write to tempPath,
 * which is saved with the instance state so onActivityResult can still find the file after
 * recreation.
 */
package com.norvetra.util.imageselect;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.netcompss.loader.VideoCompressionUtil;

import java.io.File;
import java.util.ArrayList;

public class SelectPhotoActivity extends FragmentActivity{
	
	/**
	 * The run started last; the dialog's cancel listener exits it.
	 */
	private VideoCompressionUtil compressionUtil;
	/**
	 * Null means no progress dialog is showing; startCompressVideo creates one only in that case.
	 */
	private CustomProgressDialog mProgressDialog;
	public static final String SELECT_IMAGES = "select_images";
	public static final String MAX_NUMBER = "MaxNumber";
	public static final String SELECT_TYPE = "select_type";
	public static final String SELECT_VIDEO = "select_video";
	private int maxNumber;
	private int selectType = SelectType.IMAGE.value;
	private static final int PHOTO_CAPTURE_CODE = 101;
	private static final int VIDEO_CAPTURE_CODE = 102;
	/**
	 * Set just before each camera launch and read back in onActivityResult.
	 */
	private String tempPath;
	
	// The picker fragments take this listener again when the system recreates them.
	OnSelectMediaListener finishListener = new OnSelectMediaListener() {
		@Override
		public void imageCapture() {
			startImageCapture();
		}
		@Override
		public void selectImageFinish(ArrayList<FileItem> imagePaths) {
			setImageSelectResult(imagePaths);
		}
		@Override
		public void videoCapture() {
			startVideoCapture();
		}
		@Override
		public void selectVideoFinish(FileItem fileItem) {
			String thumbnailPath = MediaUtil.getVideoThumbnail(SelectPhotoActivity.this, fileItem.getPath(), fileItem.getId());
			fileItem.setThumbnailPath(thumbnailPath);
			startCompressVideo(fileItem);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_activity);

		// Without the extra the limit is 1, which means single selection.
		maxNumber = getIntent().getIntExtra(MAX_NUMBER, 1);
		selectType = getIntent().getIntExtra(SELECT_TYPE, SelectType.IMAGE.value);
		
		// A recreated picker gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			startFragment();
		}
	}

	private void startFragment(){
		Fragment folderList = FolderListFragment.getInstance(selectType, maxNumber, finishListener);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, folderList);
		// This makes the back stack count 1 while only the folder list shows, the threshold
		// onBackPressed checks.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private void startImageCapture(){
		Intent mIntent = new Intent();
		mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		tempPath = Helper.getTempImagePath();
		Uri mSaveUri = Uri.fromFile(new File(tempPath));
		// With EXTRA_OUTPUT the camera writes to tempPath, so the result intent's data is not
		// read.
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		startActivityForResult(mIntent, PHOTO_CAPTURE_CODE);
	}
	/**
	 * 录制视频
	 */
	private void startVideoCapture(){
		// This broadcast is paired with the FINISH broadcast in onActivityResult, which is sent
		// whatever the result code.
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		// The limit is in seconds; the toast shows it in minutes, here 120 / 60 = 2.
		int maxTime = 120;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxTime);
		tempPath = Helper.getTempVideoPath();
		Uri mSaveUri = Uri.fromFile(new File(tempPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		startActivityForResult(intent, VIDEO_CAPTURE_CODE);
		Helper.toast(this, String.format(getString(R.string.record_video_maxtime), maxTime/60));
	}
	
	private synchronized void startCompressVideo(final FileItem fileItem) {
		// Reusing an existing dialog lets a second call keep one progress window.
		if(mProgressDialog == null){
			mProgressDialog = new CustomProgressDialog(this, R.style.myDialog);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					compressionUtil.exit(SelectPhotoActivity.this);
					// Clearing the field makes the next compression create a new dialog.
					mProgressDialog = null;
				}
			});
			mProgressDialog.setTitle(String.format(getString(R.string.compressing), 0));
			mProgressDialog.show();
		}
		
		// Naming the output by the current time in milliseconds gives each compression its own
		// file.
		String targetFilePath = BasePath.RESOURCE_PATH+System.currentTimeMillis()+".mp4";
		Helper.log("video path:" + targetFilePath);
		String thumbnailPath = MediaUtil.getVideoThumbnail(this, fileItem.getPath(), fileItem.getId());
		fileItem.setThumbnailPath(thumbnailPath);
		
		compressionUtil = new VideoCompressionUtil(this, fileItem.getPath(), targetFilePath, new VideoCompressionUtil.VideoCompressionListener() {
			long startTime = System.currentTimeMillis();
			@Override
			public void onProgress(int progress) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.setTitle(String.format(getString(R.string.compressing), progress));
				}
			}
			@Override
			public void onSuccess(String sourceVideoPath, String targetVideoPath) {
				// Only the path moves to the compressed file; the thumbnail stays the one made
				// from the source.
				fileItem.setPath(targetVideoPath);
				setVideoSelectResult(fileItem);
			}
			@Override
			public void onFinish() {
				long tempTime = (System.currentTimeMillis() - startTime);
				Helper.log(" CompressionTime:" + (tempTime/1000) +" s");
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					// Clearing the field after dismissal lets the next call create a new dialog.
					mProgressDialog = null;
				}
			}
			@Override
			public void onFailed() {
				// On failure the item is returned with its original, uncompressed path.
				setVideoSelectResult(fileItem);
			}
		});
		compressionUtil.compress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_CAPTURE_CODE) {
			// A cancelled capture returns nothing and leaves the picker open.
			if (resultCode == RESULT_OK) {
				ArrayList<FileItem> itemList = new ArrayList<FileItem>();
				FileItem mFileItem = new FileItem();
				mFileItem.setPath(tempPath);
				mFileItem.setThumbnailPath(tempPath);
				itemList.add(mFileItem);
				// Passing through finishListener gives a photographed image the same result path
				// as one picked in the grid; this item has no id set.
				finishListener.selectImageFinish(itemList);
			}
		}else if(requestCode == VIDEO_CAPTURE_CODE){
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			if (resultCode == RESULT_OK) {
				FileItem mFileItem = new FileItem();
				mFileItem.setPath(tempPath);
				// A recorded video has no thumbnail yet; startCompressVideo sets one.
				startCompressVideo(mFileItem);
			}
		}
	}
	
	private void setVideoSelectResult(FileItem fileItem){
		Intent intent = new Intent();
		intent.putExtra(SELECT_VIDEO, fileItem);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setImageSelectResult(ArrayList<FileItem> imagePaths){
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(SELECT_IMAGES,imagePaths);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These values are also read from the intent in onCreate; onRestoreInstanceState then
		// overwrites them with the saved ones.
		outState.putInt(MAX_NUMBER, maxNumber);
		outState.putInt(SELECT_TYPE, selectType);
		// A camera result can reach a recreated activity, which then needs the path it wrote to.
		outState.putString("tempPath", tempPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		maxNumber = savedInstanceState.getInt(MAX_NUMBER,1);
		selectType = savedInstanceState.getInt(SELECT_TYPE, SelectType.IMAGE.value);
		tempPath = savedInstanceState.getString("tempPath");
	}
	
	@Override
	public void onBackPressed() {
		// A count above 1 means a grid or video fragment sits over the folder list, e.g. list plus
		// grid is 2 and pops back to the list. A count of 1 cancels the picker.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1){
			getSupportFragmentManager().popBackStack();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
