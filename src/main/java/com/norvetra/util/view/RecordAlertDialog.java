/*
 * Shows a full-screen dialog that records a voice clip, then lets the user play it back, discard
 * it or hand it to a RecordListener. showRecordDialog resets the state and starts a new
 * AudioRecord. The AudioRecord callback writes elapsed time into the label and, on success, stores
 * the file path and duration in whole seconds. An empty recordPath therefore means a recording is
 * still running, and the record button and back key branch on it. Playback goes through the
 * SongPlayer from SongPlayer.getInstance(), while timeRunnable, posted on mHandler, advances the
 * label each second. Dismissing the dialog removes that runnable, stops the player and sends a
 * broadcast.
 */
package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.service.AudioManagerUtil;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.ihimee.chs.R;

public class RecordAlertDialog implements View.OnClickListener {

	private Context mActivity;
	private Dialog mDialog;
	private LinearLayout mRecordAlertLayout;
	private LinearLayout mRecordFunLayout;
	private Button clearRecordBtn;
	private Button sendRecordBtn;
	private TextView currentTime;
	private ImageView recordBtn;
	/**
	 * Stays null or empty while a recording runs; only success() sets it, and showRecordDialog
	 * clears it for each new session.
	 */
	private String recordPath;
	/**
	 * Whole seconds from success(); passed to onSendClick and used by timeRunnable as the last
	 * second to display.
	 */
	private int recordDuration=0;
	/**
	 * Seconds; progress() counts down the last 10 of them.
	 */
	private int maxTime;//所能录制的时的长度（秒）
	
	private RecordListener mListener;
	private Handler mHandler;
	private SongPlayer songPlayer;
	private AudioRecord audioRecord;
	private AudioManagerUtil audioManager;
	 
	public RecordAlertDialog(Context activity,RecordListener listener) {	
		this.mActivity = activity;
		this.mListener = listener;
		initRecordDialog();
	}
	
	/**
	 * Runs once from the constructor; the dialog and views built here are reused by every later
	 * showRecordDialog call. The no-argument Handler binds to the calling thread's Looper, so
	 * construction must happen on a thread that has one.
	 */
	private void initRecordDialog() {
		//动态获取添加布局
		LinearLayout mChildLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.comment_alert_dialog_layout,null);
		mRecordAlertLayout=(LinearLayout) mChildLayout.findViewById(R.id.record_alert_layout);
		
		mRecordFunLayout = (LinearLayout) mChildLayout.findViewById(R.id.record_fun_view);
		// The clear and send controls stay hidden until a recording can be stopped or has
		// finished.
		mRecordFunLayout.setVisibility(View.INVISIBLE);
		
		currentTime = (TextView) mChildLayout.findViewById(R.id.record_alert_view);
		recordBtn = (ImageView) mChildLayout.findViewById(R.id.record_fun_btn);
		clearRecordBtn = (Button) mChildLayout.findViewById(R.id.clear_record_btn);
		sendRecordBtn = (Button) mChildLayout.findViewById(R.id.send_record_btn);
		
		mDialog = new Dialog(mActivity,R.style.myDialog2);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount()==0){
					// On the first back press during a recording, this does the same as tapping
					// the record button: stop and reveal the controls. It returns false so the key
					// is not consumed.
					if(TextUtils.isEmpty(recordPath)){
						audioRecord.stop();
						recordBtn.setImageResource(R.drawable.audio_play_btn);
						mRecordFunLayout.setVisibility(View.VISIBLE);
						mRecordFunLayout.setEnabled(true);
						return false;
					}
				}
				return false;
			}
		});
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mDialog.setContentView(mChildLayout, mParams);
		
		Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.recordShow);  //添加动画
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
		
		initViewListener();
		
		mHandler=new Handler();
		audioManager = new AudioManagerUtil(mActivity);
	}

	private void initViewListener(){
		recordBtn.setOnClickListener(this);
		clearRecordBtn.setOnClickListener(this);
		sendRecordBtn.setOnClickListener(this);
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 public void onDismiss(DialogInterface dialog) {
			 // songPlayer is assigned in showRecordDialog, so this listener expects the dialog to
			 // have been opened through that method.
			 mHandler.removeCallbacks(timeRunnable);
			songPlayer.stop();
			 mActivity.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		   }
		  });
	}
	/***
	 * 录音对话框按钮点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
			// Dismissing first runs the dismiss listener, which stops playback and the ticker,
			// before the recorder is cancelled. Each button does nothing when mListener is null.
			case R.id.clear_record_btn:
				if(mListener!=null){
					mDialog.dismiss();
					//当这里点击清除按钮时
					audioRecord.cancel();
					mListener.onClearClick();
				}
				break;
			case R.id.send_record_btn:
				if(mListener!=null){
					mDialog.dismiss();
					audioRecord.stop();
					mListener.onSendClick(recordPath,recordDuration);
				}
				break;
			case R.id.record_fun_btn:
				if(mListener!=null){
					// The branch decides between stop and play. recordPath is filled only when the
					// recorder later reports success().
					if(TextUtils.isEmpty(recordPath)){//表示未完成录音，点击后立即停止录音
						audioRecord.stop();
						recordBtn.setImageResource(R.drawable.audio_play_btn);
						mRecordFunLayout.setVisibility(View.VISIBLE);
						mRecordFunLayout.setEnabled(true);
					}else{
						// Resetting the label and icon after playback is handled by the player
						// callbacks installed in initSongPlayer.
						if(songPlayer.getPlayerState()){//正在播放
							songPlayer.stop();
						}else{
							//开始播放录制的语音文件，重新计时
							audioManager.setSpeakerphoneMode(MusicService.headsetState); 
							songPlayer.setAudioPath(recordPath);
							songPlayer.play();
							recordBtn.setImageResource(R.drawable.audio_stop_btn);
							
							// Resetting before posting makes the playback counter start from
							// 00:00.
							currentPlayTime=0;
							mHandler.post(timeRunnable);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Writes both heights straight into the existing layout params of the outer layout and the
	 * inner content layout.
	 */
	public void setContentHeight(int pHeight,int childHeight){
		mRecordAlertLayout.getLayoutParams().height = pHeight;
		
		RelativeLayout recordContentLayout = (RelativeLayout) mRecordAlertLayout.findViewById(R.id.record_content_layout);
		recordContentLayout.getLayoutParams().height = childHeight;
	}
	
	/**
	 * 同步方法，防止快速点击时同时展示两个对话框
	 * */
	public synchronized void showRecordDialog(int mMaxTime){
		// A call while the dialog is already showing is ignored, so an ongoing recording is not
		// restarted.
		if(mDialog!=null&&!mDialog.isShowing()){//未显示时才显示
			audioManager.defaultAudioMode();
			
			// Clearing the previous path puts the record button and back key back into recording
			// mode.
			recordPath=null;
			recordDuration=0;
			initSongPlayer();
			
			//开始录音
			recordBtn.setImageResource(R.drawable.audio_stop_btn);
			mRecordFunLayout.setVisibility(View.INVISIBLE);
			mRecordFunLayout.setEnabled(false);
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			maxTime = mMaxTime;
			mDialog.show();
			// Each session gets a new recorder, which is told the limit in maxTime.
			audioRecord=new AudioRecord(audioRecordCallBack,maxTime);
			audioRecord.start();
		}
	}
	
	private AudioRecord.AudioRecordCallBack audioRecordCallBack=new AudioRecord.AudioRecordCallBack() {
		@Override
		public void start() {
			
		}
		
		@Override
		public void micSize(int size) {
			
		}
		
		@Override
		public void error(String errorStr) {
			 Helper.toast(mActivity, errorStr);
			 mDialog.dismiss();
		}
		
		@Override
		public void success(String filePath,int time) {
			// time arrives in milliseconds. time/1000 is integer division, so 5999 becomes 5
			// before Math.round sees it.
			int round = Math.round(time/1000);
			recordPath=filePath;
			recordDuration=round;
			recordBtn.setImageResource(R.drawable.audio_play_btn);
			// Restores the grey color that progress() may have switched to red.
			currentTime.setTextColor(Color.parseColor("#FF7e7e7e"));
			currentTime.setText(formatRecordTime(round));
			mRecordFunLayout.setVisibility(View.VISIBLE);
			mRecordFunLayout.setEnabled(true);
		}
		
		@Override
		public void progress(int time) {
			int round = Math.round(time / 1000);
			currentTime.setText(formatRecordTime(round));
			// Remaining seconds. For example, with maxTime 180 and 172 s recorded this gives 8, and
			// the label turns red. success() sets it back to grey.
			int tempTime = maxTime-round;
			if(tempTime<=10){
				currentTime.setText("还可以说"+tempTime+"秒");
				currentTime.setTextColor(Color.RED);
			}
		}
		
		@Override
		public void permissionError() {
			mDialog.dismiss();
			
			// The app name is inserted into the permission message resource.
			String alert = String.format(mActivity.getString(R.string.record_permission_disable),mActivity.getString(R.string.app_name));
			
			DialogUtil.showSimpleDialog(mActivity,alert, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		@Override
		public void onFinish() {
		}
	};
	
	/**
	 * The playback second currently shown; reset to 0 whenever playback ends or the ticker stops.
	 */
	int currentPlayTime=0;
	private Runnable timeRunnable=new Runnable() {		
		@Override
		public void run() {
			// Each run shows currentPlayTime, increments it and reposts itself after 1000 ms. With
			// recordDuration 3, the runs show 00:00 through 00:03, and the fifth run sees 4 > 3,
			// stops and resets.
			if(currentPlayTime>recordDuration){
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime=0;
			}else{
				mHandler.postDelayed(timeRunnable, 1000);
				currentTime.setText(formatRecordTime(currentPlayTime));
				currentPlayTime++;
			}
		}
	};
	
	/**
	 * Formats seconds as mm:ss for minute values 0 to 59. For example, 75 gives minute 1 and
	 * second 15, so "01:15".
	 */
	private String formatRecordTime(int time){
		int minute=time/60;
		int second=time%60;
		
		StringBuilder sbTime = new StringBuilder();
		
		if(minute==0){
			sbTime.append("00");
		}else if(minute<10){
			sbTime.append("0").append(minute);
		}else if(minute<60){
			sbTime.append(minute);
		}
		sbTime.append(":");
		if (second < 10) {
			sbTime.append("0").append(second);
		} else {
			sbTime.append(second);
		}
		return sbTime.toString();
	}

	/**
	 * Runs on every showRecordDialog. onStop and onComplete both restore the full duration in the
	 * label, switch to the play icon and stop the ticker.
	 */
	private void initSongPlayer(){
		songPlayer = SongPlayer.getInstance();
		songPlayer.setPlayCallBack(new SongPlayCallBack() {
			@Override
			public void onStop() {
				currentTime.setText(formatRecordTime(recordDuration));
				recordBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime=0;
			}
			
			public void onPause() {
				
			}
			
			@Override
			public void onComplete() {
				currentTime.setText(formatRecordTime(recordDuration));
				recordBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime=0;
			}
		});
	}
	
}
