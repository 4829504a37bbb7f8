/*
 * Lets the user pick one image, crop it square and attach a voice recording to it, or, in preview
 * mode, show an existing image and play its recording. In record mode main() opens
 * SelectPhotoActivity at once; its result goes through ClipActivity and back into imagePath. The
 * record button then starts an AudioRecord whose callbacks fill recordPath and recordDuration, and
 * the send button returns the image path, audio path and duration with RESULT_OK. The play button
 * stops the recording while recordPath is empty and plays the take through SongPlayer once it is
 * set. Back, the top bar's left button and the clear button all go through backAlertDialog, which
 * can only finish with RESULT_CANCELED.
 */
package com.norvetra.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.service.MusicService;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatImageVoiceActivity extends BaseActivity {

	public static final String FUN_TYPE = "fun_type";

	public final static int FUN_TYPE_PREVIEW = 32; // 预览

	public final static int FUN_TYPE_RECORD = 33; // 添加录音

	/**
	 * Static, so it is shared by every instance of this screen; main() overwrites it from the
	 * FUN_TYPE extra, defaulting to FUN_TYPE_RECORD, and initRecordBtnState and backAlertDialog
	 * branch on it.
	 */
	private static int CURRENT_FUN_TYPE = FUN_TYPE_RECORD;

	public static final String IMAGE_PATH = "image_path";
	public static final String AUDIO_PATH = "audio_path";
	public static final String AUDIO_DURATION = "audio_duration";
	private ImageView imagePreview;
	private ImageView recordBtn;

	private ImageView playAudioBtn;
	private LinearLayout mRecordFunLayout;
	private Button clearRecordBtn;
	private Button resetRecordBtn;
	private Button sendRecordBtn;
	private TextView recordAlertView;
	private String imagePath;

	private AudioManagerUtil audioManagerUtil;
	private SongPlayer songPlayer;
	private AudioRecord audioRecord;
	private String recordPath;
	private int recordDuration = 0;
	/**
	 * Recording limit in seconds (180); it is passed to AudioRecord and used by the progress
	 * callback to count down the last 10 seconds.
	 */
	private int maxTime = 60 * 3;

	private Handler mHandler;
	/**
	 * SELETE_PHOTO_FRIST is the automatic pick on opening, where cancelling closes the screen;
	 * SELETE_PHOTO is a later tap on the preview, where cancelling keeps the current image;
	 * PICTURE_CROP is the ClipActivity step.
	 */
	private static final int SELETE_PHOTO_FRIST = 10;
	private static final int SELETE_PHOTO = 11;
	private static final int PICTURE_CROP = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_voice);
		imagePreview = (ImageView) findViewById(R.id.iamge_voice_preview_view);
		recordBtn = (ImageView) findViewById(R.id.record_btn_view);
		playAudioBtn = (ImageView) findViewById(R.id.record_play_btn_view);
		mRecordFunLayout = (LinearLayout) findViewById(R.id.record_fun_view);
		clearRecordBtn = (Button) findViewById(R.id.clear_record_btn);
		resetRecordBtn = (Button) findViewById(R.id.reset_record_btn);
		sendRecordBtn = (Button) findViewById(R.id.send_record_btn);
		recordAlertView = (TextView) findViewById(R.id.record_alert_msg_view);
		// The send/reset/clear row stays hidden until a recording is stopped or succeeds.
		mRecordFunLayout.setVisibility(View.GONE);
		initTopBar();
		initViewListener();
		initSongPlayer();

	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.chat_image_voice_topbar);
		String title = getIntent().getStringExtra("Title");
		title = title == null ? getString(R.string.image_voice) : title;
		mTopBar.setTitle(title);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				ChatImageVoiceActivity.this.onBackPressed();
			}

			@Override
			public void rightBtnClick() {

			}
		});
	}

	/**
	 * Clears any earlier take and swaps the record button for the play button showing the stop
	 * icon, so the next tap on it stops recording. Each start builds a new AudioRecord with the
	 * shared callback and the 180-second limit. The broadcast sent here is paired with
	 * MUSIC_TEMP_PLAY_FINISH in the callback's onFinish.
	 */
	private synchronized void startRecord() {
		recordPath = null;
		recordDuration = 0;
		mRecordFunLayout.setVisibility(View.GONE);
		recordBtn.setVisibility(View.INVISIBLE);
		recordBtn.setEnabled(false);
		playAudioBtn.setVisibility(View.VISIBLE);
		playAudioBtn.setImageResource(R.drawable.audio_stop_btn);
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		audioRecord = new AudioRecord(audioRecordCallBack, maxTime);
		audioRecord.start();
	}

	/**
	 * Returns the screen to its pre-recording state: playback stopped, path and duration cleared,
	 * record button shown again; used by the reset dialog and on a permission error.
	 */
	private void deleteRecord() {
		if (songPlayer.getPlayerState()) {
			songPlayer.stop();
		}
		recordPath = null;
		recordDuration = 0;
		recordAlertView.setText(R.string.jx_click_record);
		playAudioBtn.setVisibility(View.GONE);
		mRecordFunLayout.setVisibility(View.GONE);
		recordBtn.setVisibility(View.VISIBLE);
		recordBtn.setEnabled(true);
	}

	private void initViewListener() {
		imagePreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				seletePhoto(SELETE_PHOTO);
			}
		});

		recordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRecord();
			}
		});

		playAudioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty recordPath means a recording is running, because startRecord clears it
				// and only the success callback sets it; once success fills it, later taps play
				// the take instead.
				if (TextUtils.isEmpty(recordPath)) {
					audioRecord.stop();
					playAudioBtn.setImageResource(R.drawable.audio_play_btn);
					mRecordFunLayout.setVisibility(View.VISIBLE);
					mRecordFunLayout.setEnabled(true);
				} else {
					if (songPlayer.getPlayerState()) {
						playAudioBtn.setImageResource(R.drawable.audio_play_btn);
						songPlayer.stop();
					} else {
						// Routes output by MusicService.headsetState before playing, then restarts
						// the one-second counter from 0 so the label shows elapsed playback.
						audioManagerUtil.setSpeakerphoneMode(MusicService.headsetState);
						songPlayer.setAudioPath(recordPath);
						songPlayer.play();
						playAudioBtn.setImageResource(R.drawable.audio_stop_btn);
						currentPlayTime = 0;
						mHandler.post(timeRunnable);
					}
				}
			}
		});

		clearRecordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatImageVoiceActivity.this.onBackPressed();
			}
		});

		resetRecordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetRecordDialog();
			}
		});

		sendRecordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In preview mode recordPath comes from the AUDIO_PATH extra, so a passed-in take
				// can be sent back unchanged.
				if (TextUtils.isEmpty(recordPath)) {
					Helper.toast(ChatImageVoiceActivity.this, getString(R.string.lack_voice_file));
				} else {
					Intent data = new Intent();
					data.putExtra(IMAGE_PATH, imagePath);
					data.putExtra(AUDIO_PATH, recordPath);
					data.putExtra(AUDIO_DURATION, recordDuration);
					setResult(RESULT_OK, data);
					// The chat now owns the take, so onDestroy must not discard it.
					audioRecord = null;
					finish();
				}
			}
		});
	}

	@Override
	protected void main() {
		audioManagerUtil = new AudioManagerUtil(this);
		mHandler = new Handler();
		CURRENT_FUN_TYPE = getIntent().getIntExtra(FUN_TYPE, FUN_TYPE_RECORD);
		imagePath = getIntent().getStringExtra(IMAGE_PATH);
		recordPath = getIntent().getStringExtra(AUDIO_PATH);
		recordDuration = getIntent().getIntExtra(AUDIO_DURATION, 0);
		initRecordBtnState();
	}

	private void initRecordBtnState() {
		// Sets the preview's height to the display width, giving a square box that matches the
		// square crop requested in startPhotoZoom.
		imagePreview.getLayoutParams().height = DeviceUtil.getDisplayWidth(this);
		// Preview mode disables recording and picking and shows the stored duration, e.g. 75 as
		// 01:15. Record mode hides the play button and opens the picker at once. Any other
		// FUN_TYPE value takes neither branch.
		if (CURRENT_FUN_TYPE == FUN_TYPE_PREVIEW) {
			recordBtn.setVisibility(View.INVISIBLE);
			recordBtn.setEnabled(false);
			imagePreview.setEnabled(false);
			recordAlertView.setText(formatRecordTime(recordDuration));
			CustomImageLoader.getInstance().downLoad(imagePath, imagePreview);
		} else if (CURRENT_FUN_TYPE == FUN_TYPE_RECORD) {
			playAudioBtn.setVisibility(View.GONE);
			recordAlertView.setText(R.string.jx_click_record);
			imagePreview.setEnabled(true);
			seletePhoto(SELETE_PHOTO_FRIST);
		}
	}

	private void initSongPlayer() {
		// Replaces the player's callback with one bound to this screen; onStop and onComplete both
		// restore the play icon, show the full duration again and halt the counter.
		songPlayer = SongPlayer.getInstance();
		songPlayer.setPlayCallBack(new SongPlayCallBack() {

			@Override
			public void onStop() {
				recordAlertView.setText(formatRecordTime(recordDuration));
				playAudioBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}

			@Override
			public void onPause() {

			}

			@Override
			public void onComplete() {
				recordAlertView.setText(formatRecordTime(recordDuration));
				playAudioBtn.setImageResource(R.drawable.audio_play_btn);
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			}

		});
	}

	/**
	 * Seconds of playback shown so far; reset to 0 whenever playback starts, stops or completes.
	 */
	int currentPlayTime = 0;

	/**
	 * Ticks once a second, showing currentPlayTime and then incrementing it, and stops itself once
	 * it has shown recordDuration. For a 3-second take it shows 00:00 through 00:03, and on the
	 * fifth run it removes itself and resets to 0.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentPlayTime > recordDuration) {
				mHandler.removeCallbacks(timeRunnable);
				currentPlayTime = 0;
			} else {
				mHandler.postDelayed(timeRunnable, 1000);
				recordAlertView.setText(formatRecordTime(currentPlayTime));
				currentPlayTime++;
			}
		}
	};

	private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
		@Override
		public void start() {
		}

		@Override
		public void progress(int recordTime) {
			// Integer division happens before rounding, so a value of 172900 becomes 172 whole
			// seconds.
			recordTime = Math.round(recordTime / 1000);
			recordAlertView.setText(formatRecordTime(recordTime));
			// Seconds left. At 10 or fewer, the elapsed time is replaced by a red countdown: 172
			// elapsed of 180 shows 8. The colour stays red until success sets it back to grey.
			int temp = maxTime - recordTime;
			if (temp <= 10) {
				String toast = String.format(getString(R.string.last_voice_time), temp);
				recordAlertView.setText(toast);
				recordAlertView.setTextColor(Color.RED);
			}
		}

		@Override
		public void success(String mPath, int recordTime) {
			recordTime = Math.round(recordTime / 1000);
			recordPath = mPath;
			recordDuration = recordTime;
			playAudioBtn.setImageResource(R.drawable.audio_play_btn);
			recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
			recordAlertView.setText(formatRecordTime(recordTime));
			mRecordFunLayout.setVisibility(View.VISIBLE);
			mRecordFunLayout.setEnabled(true);
		}

		@Override
		public void error(String error) {
			// The label shows recordDuration, which startRecord set to 0; the record button comes
			// back so the user can try again.
			Helper.toast(ChatImageVoiceActivity.this, error);
			recordAlertView.setText(formatRecordTime(recordDuration));
			mRecordFunLayout.setVisibility(View.GONE);
			playAudioBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			recordBtn.setEnabled(true);
		}

		@Override
		public void permissionError() {
			// Resets the screen before telling the user that recording permission is off; the
			// dialog's button does nothing further.
			deleteRecord();
			String alert = String.format(getString(R.string.record_permission_disable), getString(R.string.app_name));
			DialogUtil.showSimpleDialog(ChatImageVoiceActivity.this, alert, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		};

		@Override
		public void micSize(int db) {

		}

		@Override
		public void onFinish() {
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}
	};

	/**
	 * Formats seconds as mm:ss with two-digit fields: 5 gives 00:05 and 75 gives 01:15.
	 */
	private String formatRecordTime(int time) {
		int min = time / 60;
		int sec = time % 60;
		StringBuilder sbTime = new StringBuilder();
		if (min == 0) {
			sbTime.append("00");
		} else if (min < 10) {
			sbTime.append("0").append(min);
		} else if (min < 60) {
			sbTime.append(min);
		}
		sbTime.append(":");
		if (sec < 10) {
			sbTime.append("0").append(sec);
		} else {
			sbTime.append(sec);
		}
		return sbTime.toString();
	}

	private void resetRecordDialog() {
		DialogUtil.showSureDialog(this, getString(R.string.delete_alert), new DialogUtil.AlertDialogListener() {

			@Override
			public void onSureClick() {
				deleteRecord();
			}

			@Override
			public void onClearClick() {

			}
		});
	}

	private void backAlertDialog() {
		// Asks for confirmation only in record mode once an image exists, because leaving then
		// discards it; otherwise, or after confirming, the screen returns RESULT_CANCELED.
		if (CURRENT_FUN_TYPE == FUN_TYPE_RECORD && !TextUtils.isEmpty(imagePath)) {
			DialogUtil.showSureDialog(this, getString(R.string.jx_lose_dynamic), new DialogUtil.AlertDialogListener() {
				@Override
				public void onSureClick() {
					clearResult();
				}

				@Override
				public void onClearClick() {

				}
			});
		} else {
			clearResult();
		}
	}

	/**
	 * Opens the picker limited to one image; requestType later decides in seletePhotoFinish
	 * whether cancelling closes the screen.
	 */
	private void seletePhoto(int requestType) {
		Intent intent = new Intent();
		intent.putExtra("MaxNumber", 1);
		intent.putExtra("select_type", SelectType.IMAGE.value);
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestType);
	}

	@SuppressWarnings("unchecked")
	private void seletePhotoFinish(int requestCode, int resultCode, Intent data) {
		// Cancelling the first pick closes the screen, as there is no image to work with; a
		// cancelled later pick keeps the current image. On success only the first selected file is
		// used.
		if (resultCode == RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
			clearResult();
		} else if (resultCode == RESULT_OK) {
			ArrayList<FileItem> images = data.getParcelableArrayListExtra("select_images");
			String mImagePath = images.get(0).getPath();
			startPhotoZoom(mImagePath);
		}
	}

	private void startPhotoZoom(String filePath) {
		// Writes a scaled version of the chosen file to a new temporary path and hands that path
		// to ClipActivity for a square crop.
		String imagePath = Helper.getTempImagePath();
		ScalePhoto.scalePhoto(filePath, imagePath);
		Intent intent = new Intent(this, ClipActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("clip_type_square", true);
		startActivityForResult(intent, PICTURE_CROP);
	}

	private void photoZoomResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Replaces imagePath with the cropped file and shows it; a cancelled crop after an
			// earlier image keeps the old one.
			imagePath = data.getStringExtra("resultImagePath");
			CustomImageLoader.getInstance().downLoad(imagePath, imagePreview);
		}
	}

	private void clearResult() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		backAlertDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELETE_PHOTO_FRIST:
		case SELETE_PHOTO:
			seletePhotoFinish(requestCode, resultCode, data);
			break;
		case PICTURE_CROP:
			// Cancelling the crop closes the screen only when no image was chosen yet.
			if (resultCode == RESULT_CANCELED && TextUtils.isEmpty(imagePath)) {
				clearResult();
			} else {
				photoZoomResult(resultCode, data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and cancels an unsent recording; after a send, audioRecord is null, so
		// that take is left alone.
		if (songPlayer.getPlayerState()) {
			songPlayer.stop();
		}
		if (audioRecord != null) {
			audioRecord.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Volume keys are consumed to change the volume only while the player is playing; all
		// other keys, and volume keys when idle, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && songPlayer.getPlayerState()) {
			audioManagerUtil.adJustLower();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && songPlayer.getPlayerState()) {
			audioManagerUtil.adJustRaise();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
