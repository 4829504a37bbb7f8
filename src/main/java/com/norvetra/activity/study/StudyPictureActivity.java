/*
 * Shows a downloaded or self-recorded picture book as full-screen pages over one audio track, and
 * runs four modes on it: hearing the track, reading after it page by page, a silent countdown for
 * reading aloud, and recording the user's own narration. Each page has a start time in the track.
 * SongPlayer progress and CustomChronometer2 ticks both reach autoPlayCheck, which turns or pauses
 * pages once the next start time passes. Every page change goes through onPageSelectPlay, which
 * seeks the track, restarts the countdown or stores a recording label according to currentState. A
 * finished recording can be replayed in a new instance of this screen, saved or discarded.
 */
package com.norvetra.activity.study;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norvetra.MyPagerAdapter;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogListAdapter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.IPicutreBookManager;
import com.norvetra.util.view.FlowIndicator;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps one mode at a time in currentState, with SHOW_ALL as idle. Each mode button toggles
 * between idle and its mode through resetMenu, and the other buttons stay disabled while a mode
 * runs.
 */
public class StudyPictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private String TAG = "StudyPictureActivity";
	private ImageView btnHear, btnReadafter, btnRecord, btnRead, btnAuto;
	private TextView descView;
	private TopBar mTopBar;
	private ViewPager mPager;
	private FlowIndicator pointView;
	private StudyItem studyItem;
	private PictureBook mPictureBook;
	private CPictureBook mRecordPictureBook;
	private List<PictureItem> imageContent;
	/**
	 * Recording labels indexed by page: entry i holds page i's photo, its text and the recording
	 * time in seconds at which the user reached it. The list grows by one each time a page is
	 * reached for the first time.
	 */
	private ArrayList<PictureItem> recordContentList;
	private SongPlayer songPlayer;
	/**
	 * SHOW_ALL means nothing is playing or recording; the callbacks read this value to decide
	 * whether to seek, count down or label.
	 */
	private PlayType currentState = PlayType.SHOW_ALL;
	private SongPlayCallBack mSongPlayCallBack;
	/**
	 * One countdown serves three modes: the whole track in READ, the gap between two pages in
	 * READ_AFTER, and each page's time budget in RECORD. Its listener is attached in
	 * initButtonView.
	 */
	private CustomChronometer2 mChronometer = new CustomChronometer2();
	private AudioRecord audioRecord;
	/**
	 * Audio played by HEAR and READ_AFTER: the downloaded track for the book, or the RecordPath
	 * extra when a recorded book is opened.
	 */
	private String filepath;
	/**
	 * Track length from MediaPlayer.getDuration, measured in onResume and after a recording. It
	 * stays zero until then, in which case the progress callback takes the player's duration
	 * instead.
	 */
	private int audioDuration = 0;
	private TableLayout menuLayout;

	/**
	 * 自动翻页标识
	 */
	private boolean autoPlay = true;

	/**
	 * 进入后就自动播放标识
	 */
	private boolean enterAutoPlay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_study_picture_layout);
		/** 关闭其它音频播放 */
		this.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		studyItem = getIntent().getParcelableExtra("PictureItem");
		String recordPath = getIntent().getStringExtra("RecordPath");
		enterAutoPlay = getIntent().getBooleanExtra("EnterAutoPlay", false);
		mRecordPictureBook = getIntent().getParcelableExtra("RecordBook");
		// A RecordBook extra is a user recording passed in by recordSuccess and is played from
		// RecordPath; otherwise the book and its audio come from IPicutreBookManager by the study
		// item's id.
		if (mRecordPictureBook == null) {
			if (studyItem != null) {
				mPictureBook = IPicutreBookManager.getInstance().getPictureBook(studyItem.getId());
			}
			if (mPictureBook != null) {
				filepath = IPicutreBookManager.getInstance().getFilePath(studyItem.getId(), mPictureBook.getAudioUrl());
			}
		} else {
			mPictureBook = mRecordPictureBook;
			filepath = recordPath;
		}
		// Without a study item or a book there are no pages to show, so the screen closes at once.
		// stopPlay and onDestroy check songPlayer for null because of this path.
		if (studyItem == null) {
			Helper.toast(this, "");
			finish();
		} else if (mPictureBook == null) {
			Helper.toast(this, getString(R.string.res_empty));
			finish();
		} else {
			// imageContent must be set before initViewPager, which sizes the pager and indicator
			// from it. initButtonView comes after the pager because an EnterAutoPlay start resets
			// the pager to page 0.
			songPlayer = SongPlayer.getInstance();
			recordContentList = new ArrayList<PictureItem>();
			imageContent = mPictureBook.getContent();
			initTopbar();
			initViewPager();
			initButtonView();
			initListener();
		}
	}

	@Override
	protected void main() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock();
		// SongPlayer is a shared instance, so the callback is set again on each resume in case
		// another screen replaced it meanwhile.
		initListener();
		// Measures the track length with a throwaway MediaPlayer. An empty path, or any failure to
		// open the file, ends in the catch and a toast, and audioDuration is left unchanged.
		try {
			if (TextUtils.isEmpty(filepath)) {
				throw new FileNotFoundException("File Not Found");
			}
			MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filepath));
			audioDuration = mp.getDuration();
			mp.release();
		} catch (Exception e) {
			Helper.toast(this, "语音文件不存在");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen-bright lock is held only between onResume and onPause.
		releaseWakeLock();
	}

	/**
	 * Non-null only while a lock is held; releaseWakeLock clears it so the next acquire creates a
	 * fresh lock.
	 */
	PowerManager.WakeLock wakeLock = null;

	private void acquireWakeLock() {
		// Takes no lock in manual page mode, and never takes a second one while one is already
		// held.
		if (wakeLock == null && autoPlay) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PostLocationService");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * The right button shares the book, and the left button behaves as Back.
	 */
	private void initTopbar() {
		mTopBar = (TopBar) findViewById(R.id.study_draw_topbar);
		mTopBar.setTitle(studyItem.getTitle());
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				showShare();
			}

			@Override
			public void leftBtnClick() {
				StudyPictureActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// Frees cached bitmaps before decoding one full-screen image per page. Each image is
		// loaded from the local path the manager gives for that page's photo under the study
		// item's id.
		CustomImageLoader.getInstance().releaseMemoryCache();
		menuLayout = (TableLayout) findViewById(R.id.study_draw_menu);
		descView = (TextView) findViewById(R.id.desc_view);
		mPager = (ViewPager) findViewById(R.id.picture_pager);
		pointView = (FlowIndicator) findViewById(R.id.picture_point);
		pointView.setCount(imageContent.size());
		ArrayList<View> mViews = new ArrayList<View>();
		for (int i = 0; i < imageContent.size(); i++) {
			PictureItem item = imageContent.get(i);
			ImageView icon = new ImageView(this);
			ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			icon.setLayoutParams(mParams);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String filePath = IPicutreBookManager.getInstance().getFilePath(studyItem.getId(), item.getPhoto());
			CustomImageLoader.getInstance().downLoad(filePath, icon, CustomImageLoader.CustomImageType.CHAT, null);
			mViews.add(icon);
		}
		// The listener is added before the adapter is set; initPlay removes and re-adds it so it
		// can move to page 0 without triggering onPageSelectPlay.
		mPager.addOnPageChangeListener(this);
		// Tapping a page toggles the top bar and the button menu.
		mPager.setAdapter(new MyPagerAdapter(mViews, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMenu();
			}
		}));
		mPager.setCurrentItem(0);
		// Called directly so the first page's indicator and text show without waiting for a page
		// selection.
		initPoint(0);
	}

	/**
	 * 初始化界面中按钮
	 */
	private void initButtonView() {
		btnHear = (ImageView) findViewById(R.id.study_hear_btn);
		btnReadafter = (ImageView) findViewById(R.id.study_read_after_btn);
		btnRecord = (ImageView) findViewById(R.id.study_record_btn);
		btnRead = (ImageView) findViewById(R.id.study_read_btn);
		btnAuto = (ImageView) findViewById(R.id.study_auto_btn);
		btnHear.setOnClickListener(this);
		btnReadafter.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnRead.setOnClickListener(this);
		btnAuto.setOnClickListener(this);
		mChronometer.onChronometerListener(mOnChronometerListener);
		// 播放自己录制的绘本时不能跟读、朗读和重新录制
		if (mRecordPictureBook != null) {
			btnReadafter.setVisibility(View.INVISIBLE);
			btnRecord.setVisibility(View.INVISIBLE);
			btnRead.setVisibility(View.INVISIBLE);
		}
		// Behaves as a Hear press: with the state idle, resetMenu switches to HEAR and playback
		// starts from page 0.
		if (enterAutoPlay) {
			onClick(btnHear);
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		if (mSongPlayCallBack == null) {
			mSongPlayCallBack = new SongPlayCallBack() {
				@Override
				public void setProgress(int progress, int duration) {
					// Falls back to the player's own duration when onResume could not measure the
					// file.
					if (audioDuration <= 0) {
						audioDuration = songPlayer.getDuration();
					}
					// Progress is the track position, checked against the next page's start time.
					autoPlayCheck(progress);
				}

				@Override
				public void onError() {
					super.onError();
					// Errors and completion both end through playEnd, which returns to idle, stops
					// everything and shows the message.
					playEnd("PlayError");
					Helper.toast(StudyPictureActivity.this, "PlayError");
				}

				@Override
				public void onComplete() {
					super.onComplete();
					playEnd(getString(R.string.study_play_sccess));
				}
			};
		}
		songPlayer.setPlayCallBack(mSongPlayCallBack);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// For the three playback buttons, resetMenu runs first and toggles the state, so the check
		// that follows sees the new state. From idle, pressing Hear gives HEAR and starts playing;
		// pressing it again gives SHOW_ALL and stops.
		case R.id.study_hear_btn:
			resetMenu(PlayType.HEAR);
			if (currentState == PlayType.SHOW_ALL) {
				stopPlay();
			} else {
				initPlay();
			}
			break;
		case R.id.study_read_after_btn:
			resetMenu(PlayType.READ_AFTER);
			if (currentState == PlayType.SHOW_ALL) {
				stopPlay();
			} else {
				initPlay();
			}
			break;
		// Recording checks the state before toggling: from idle a recording starts. A running
		// recording goes to cancelRecord, which resets the menu only once the recording is stopped
		// or discarded.
		case R.id.study_record_btn:
			if (currentState == PlayType.SHOW_ALL) {
				resetMenu(PlayType.RECORD);
				record();
			} else {
				cancelRecord();
			}
			break;
		case R.id.study_read_btn:
			resetMenu(PlayType.READ);
			if (currentState == PlayType.SHOW_ALL) {
				stopPlay();
			} else {
				initPlay();
			}
			break;
		case R.id.study_auto_btn:
			// Switching to manual page mode drops the wake lock. Switching back first calls
			// resumePlay to move on from a page where autoPlayCheck paused the track, then takes
			// the lock again.
			if (autoPlay) {
				autoPlay = false;
				releaseWakeLock();
				Helper.toast(this, R.string.hand_page_up);
				btnAuto.setImageResource(R.drawable.study_draw_hand_normal);
			} else {
				resumePlay();
				autoPlay = true;
				acquireWakeLock();
				Helper.toast(this, R.string.auto_page_up);
				btnAuto.setImageResource(R.drawable.study_draw_auto_normal);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 播放开始
	 */
	private void initPlay() {
		// The listener is off while jumping to page 0, so onPageSelectPlay doesn't seek or restart
		// the countdown a second time. initPoint(0) updates the indicator and text by hand
		// instead.
		mPager.removeOnPageChangeListener(this);
		initPoint(0);
		// READ plays no audio: the countdown runs over the whole track length and its ticks stand
		// in for track progress.
		if (currentState == PlayType.READ) {
			mChronometer.start(audioDuration);
			mPager.setCurrentItem(0);
			mPager.addOnPageChangeListener(this);
			Helper.log(TAG, "current progress startRead:" + audioDuration);
		} else {
			mPager.setCurrentItem(0);
			mPager.addOnPageChangeListener(this);
			// HEAR and READ_AFTER play the track from its start.
			songPlayer.setAudioPath(filepath);
			songPlayer.play();
		}
	}

	private void resumePlay() {
		if (currentState == PlayType.HEAR || currentState == PlayType.READ || currentState == PlayType.READ_AFTER) {
			// Advances one page only when the track isn't playing and a next page exists. In HEAR
			// and READ_AFTER, that page change seeks to the page's start and resumes the track.
			boolean hasNext = mPager.getCurrentItem() < imageContent.size() - 1;
			if (!songPlayer.getPlayerState() && hasNext) {
				int currentPos = mPager.getCurrentItem();
				Helper.log(TAG, "currentItemPos:" + currentPos);
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		}
	}

	/**
	 * 开始录制
	 */
	private void record() {
		// A new recording drops earlier labels and any unsaved recorded book; the label for page 0
		// is added by the recorder's start callback.
		recordContentList.clear();
		mRecordPictureBook = null;
		audioRecord = new AudioRecord(audioRecordCallBack, -1);
		audioRecord.start();
	}

	/**
	 * 录制成功
	 */
	private void recordSuccess() {
		// Entry 0 plays the new recording in a fresh instance of this screen, entry 1 saves it,
		// and any other entry deletes its audio file. showListDialog leaves the dialog open after
		// entry 0, so the user can still save or discard after listening.
		final String[] title = getResources().getStringArray(R.array.record_picture);
		showListDialog(getString(R.string.record_finish), title, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(StudyPictureActivity.this, StudyPictureActivity.class);
					StudyItem mStudyItem = new StudyItem();
					mStudyItem.setId(studyItem.getId());
					// The new screen's title is the text of the chosen dialog entry.
					mStudyItem.setTitle(title[position]);
					intent.putExtra("PictureItem", mStudyItem);
					intent.putExtra("RecordBook", mRecordPictureBook);
					intent.putExtra("EnterAutoPlay", true);
					intent.putExtra("RecordPath", mRecordPictureBook.getAudioUrl());
					startActivity(intent);
				} else if (position == 1) {
					savePictureItem();
				} else {
					if (mRecordPictureBook == null) {
						Helper.toast(StudyPictureActivity.this, "PictureBook NULL");
					} else {
						FileManager.getInstance().deleteSingleFile(mRecordPictureBook.getAudioUrl());
						mRecordPictureBook = null;
					}
				}
			}
		});
	}

	/**
	 * 保存自己录制的绘本
	 */
	private void savePictureItem() {
		// getMinDynamicId is read both for the resource id the book is stored under and for the
		// cache row's id, before the row is inserted.
		StudyPictureCache mStudyPictureCache = new StudyPictureCache(this, getPerson().getId());
		String resID = IPicutreBookManager.getInstance().getPictureBookCacheId(studyItem.getId(),
				mStudyPictureCache.getMinDynamicId());
		StudyPictureItem cachePictureItem = new StudyPictureItem();
		cachePictureItem.setResId(Integer.valueOf(studyItem.getId()));
		cachePictureItem.setId(String.valueOf(mStudyPictureCache.getMinDynamicId()));
		cachePictureItem.setFileType(4);
		cachePictureItem.setImageUrl(studyItem.getImageUrl());
		cachePictureItem.setTitle(studyItem.getTitle());
		String time = Helper.getCurrentTime("yy-MM-dd HH:mm");
		cachePictureItem.setTime(time);
		mStudyPictureCache.insert(cachePictureItem);
		mStudyPictureCache.close();
		// The audio is copied from the recorder's path into the manager's path for resID; the
		// toast reflects only the savePictureBook result.
		boolean saveSuccess = IPicutreBookManager.getInstance().savePictureBook(resID, mRecordPictureBook);
		String path = IPicutreBookManager.getInstance().getFilePath(resID, mRecordPictureBook.getAudioUrl());
		File file = new File(mRecordPictureBook.getAudioUrl());
		File tFile = new File(path);
		FileManager.getInstance().fileChannelCopy(file, tFile);
		Helper.toast(this, saveSuccess ? getString(R.string.study_save_already) : getString(R.string.study_save_error));
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		// resetMenu with RECORD while recording flips the state back to idle and restores the
		// buttons.
		audioRecord.stop();
		resetMenu(PlayType.RECORD);
	}

	/**
	 * 取消录制
	 */
	private void cancelRecord() {
		// On the last page the press counts as finishing and keeps the recording. On any earlier
		// page it asks before discarding, and dismissing that dialog leaves the recording running.
		if (mPager.getCurrentItem() == imageContent.size() - 1) {
			stopRecord();
		} else {
			DialogUtil.showSureDialog(this, getString(R.string.clear_record), new DialogUtil.AlertDialogListener() {

				@Override
				public void onSureClick() {
					mChronometer.stop();
					audioRecord.cancel();
					resetMenu(PlayType.RECORD);
				}

				@Override
				public void onClearClick() {
				}
			});
		}
	}

	/**
	 * 播放完成
	 */
	private void playEnd(String message) {
		// resetMenu(SHOW_ALL) leaves the state idle whether it was running or already idle,
		// because an idle state takes the passed value.
		resetMenu(PlayType.SHOW_ALL);
		stopPlay();
		DialogUtil.showSimpleSureDialog(this, message, getString(R.string.sure_str), null);
	}

	/**
	 * 停止播放和停止倒计时
	 */
	private void stopPlay() {
		mChronometer.stop();
		// songPlayer is null when onCreate closed the screen early, and stopPlay still runs from
		// onDestroy in that case.
		if (songPlayer != null) {
			songPlayer.stop();
		}
	}

	/**
	 * Logs the time left on the current page, integer-divided by 1000: a next start of 12000 and a
	 * position of 9500 give 2.
	 */
	private void printLog(int currentSecond) {
		int tempItem = mPager.getCurrentItem();

		Helper.log("pageCurrentPOS :---------tempItem  " + tempItem + ", getCurrentPos: " + pointView.getCurrentPos());
		if (tempItem == imageContent.size() - 1) {
			int countSecond = songPlayer.getDuration();
			int t = countSecond - currentSecond;
			int newTime = Math.round(t / 1000);
			Helper.log(TAG, "倒计时B ：" + newTime + " S" + "  current:" + currentSecond + " songTime:"
					+ songPlayer.getPosition() + ", count:" + countSecond);
		} else {
			int time2 = imageContent.get(tempItem + 1).getStartTime();
			int t = time2 - currentSecond;
			int newTime = Math.round(t / 1000);
			Helper.log(TAG, "倒计时A ：" + newTime + " S" + "  current:" + currentSecond + " songTime:"
					+ songPlayer.getPosition() + ", nextTime:" + time2);
		}
	}

	@Override
	public void onPageSelected(int point) {
		Helper.log("pageCurrentSize " + point);
		onPageSelectPlay(point);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 更新指示点和当前页的描述文字
	 * 
	 * @param currentPos
	 */
	private void initPoint(int currentPos) {
		pointView.setSeletion(currentPos);
		PictureItem item = imageContent.get(currentPos);
		// Shows the page text under the picture, and hides the text view for pages without any.
		if (!TextUtils.isEmpty(item.getText())) {
			descView.setVisibility(View.VISIBLE);
			descView.setText(item.getText());
		} else {
			descView.setVisibility(View.GONE);
		}
	}

	/**
	 * 页面切换时按当前状态定位音频、开始倒计时或记录录制标签
	 */
	private void onPageSelectPlay(int currentPos) {
		initPoint(currentPos);
		PictureItem item = imageContent.get(currentPos);
		// In HEAR and READ_AFTER the track jumps to the page start unless it is already there, and
		// restarts if it was paused, as READ_AFTER does at each page end.
		if (currentState == PlayType.HEAR || currentState == PlayType.READ_AFTER) {
			int second = item.getStartTime();
			Helper.log(TAG, "onPageSelectPlay-select- second:" + second + ", songPos:" + songPlayer.getPosition());
			if (songPlayer.getPosition() != second) {
				songPlayer.seekTo(second);
				if (!songPlayer.getPlayerState()) {
					songPlayer.play();
				}
			}
		} else if (currentState == PlayType.READ) {
			// READ restarts the countdown from this page's start toward the track end, so the
			// ticks keep matching page start times after a manual swipe.
			mChronometer.start(item.getStartTime(), audioDuration);
		} else if (currentState == PlayType.RECORD) {
			// A page reached for the first time has an index equal to the label count and gets a
			// new label; a revisited page has its time overwritten. Example: with labels for pages
			// 0 and 1, reaching page 2 appends, and swiping back to page 1 replaces page 1's time
			// with the current recording time.
			if (currentPos == recordContentList.size()) {
				PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), audioRecord.getCurrentTime() / 1000f);
				recordContentList.add(recordItem);
			} else {
				PictureItem recordItem = recordContentList.get(currentPos);
				recordItem.setTime(audioRecord.getCurrentTime() / 1000f);
			}
			// Each page change restarts the per-page recording countdown.
			initRecordTime();
			Helper.log(TAG, "RecordSize:" + recordContentList.size() + ", " + imageContent.size());
		}
	}

	/**
	 * 到达下一页的开始时间时：手动翻页则暂停等待，自动翻页则按当前状态翻页或开始跟读倒计时
	 * 
	 * @param currentSecond
	 */
	private void autoPlayCheck(int currentSecond) {
		// Called with the track position from the player, or with the countdown time from the
		// chronometer. Nothing happens on the last page, or before the next page's start time.
		int currentPos = mPager.getCurrentItem();
		Helper.log("pageCurrentSize:---------  " + currentPos);
		printLog(currentSecond);
		if (currentPos != imageContent.size() - 1) {
			PictureItem nextItem = imageContent.get(currentPos + 1);
			if (currentSecond >= nextItem.getStartTime()) {
				// Manual mode waits on the current page: the track pauses and the countdown stops,
				// except while recording, where the countdown keeps running.
				if (!autoPlay) {
					if (songPlayer.getPlayerState()) {
						songPlayer.pause();
					}
					if (currentState != PlayType.RECORD) {
						mChronometer.stop();
					}
				} else {
					Helper.log("autoPlayCheck2 songTime: " + songPlayer.getPosition() + "  current:" + currentSecond
							+ " , next-time: " + nextItem.getStartTime());
					// HEAR and READ turn the page; the page change then seeks the track or
					// restarts the countdown.
					if (currentState == PlayType.HEAR || currentState == PlayType.READ) {
						mPager.setCurrentItem(currentPos + 1);
					} else if (currentState == PlayType.READ_AFTER) {
						// READ_AFTER pauses the track and counts down a pause as long as the page
						// just heard; when it finishes, the next page starts the track again.
						// Example: page starts of 4000 and 9000 give a countdown of 5000.
						songPlayer.pause();
						PictureItem currentItem = imageContent.get(currentPos);
						int gapTime = nextItem.getStartTime() - currentItem.getStartTime();
						// A gap below 1, where the next start is equal to or earlier than this
						// one, becomes 0.
						if (gapTime < 1) {
							gapTime = 0;
						}
						mChronometer.start(gapTime);
					} else if (currentState == PlayType.RECORD) {
						// While recording, the page turns at the original narration's page times.
						if (autoPlay) {
							mPager.setCurrentItem(currentPos + 1);
						} else {
							initRecordTime();
						}
					}
				}
			}
		}
	}

	/**
	 * 计算当前页的录制时长并开始倒计时
	 */
	private void initRecordTime() {
		// The budget is the original narration's length for this page: up to the next page's
		// start, or up to the track end on the last page. Manual mode gives three times as long.
		// Example: starts of 2000 and 7000 give 5000, or 15000 in manual mode.
		int currentPos = mPager.getCurrentItem();
		if (currentPos == imageContent.size() - 1) {
			int time2 = imageContent.get(currentPos).getStartTime();
			int t = audioDuration - time2;
			mChronometer.start(autoPlay ? t : t * 3);
		} else {
			int time1 = imageContent.get(currentPos).getStartTime();
			int time2 = imageContent.get(currentPos + 1).getStartTime();
			int t = time2 - time1;
			mChronometer.start(autoPlay ? t : t * 3);
		}
	}

	/**
	 * Drives READ and READ_AFTER through autoPlayCheck on each tick, and turns pages or ends the
	 * session when a countdown finishes.
	 */
	CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {

		@Override
		public void onChronometerTick(int currentSecond, int countSecond) {
			Helper.log(TAG, "倒计时T ：" + "currentSecond:" + currentSecond + " ,  countSecond:" + countSecond);
			// In manual READ_AFTER the countdown stops while the track isn't playing.
			if (currentState == PlayType.READ_AFTER) {
				if (!songPlayer.getPlayerState() && !autoPlay) {
					mChronometer.stop();
				}
			}
			if (currentState == PlayType.READ_AFTER || currentState == PlayType.READ) {
				autoPlayCheck(currentSecond);
			}
		}

		@Override
		public void onChronometerFinish(int currentSecond, int countSecond) {
			Helper.log(TAG, "倒计时 Finish -- current:" + currentSecond + " count:" + countSecond);
			// A finished READ_AFTER pause moves to the next page, and a finished READ countdown
			// ends the session. A finished RECORD page turns, or on the last page stops the
			// recording.
			int tempItem = mPager.getCurrentItem();
			if (currentState == PlayType.READ_AFTER) {
				mPager.setCurrentItem(tempItem + 1);
			} else if (currentState == PlayType.READ) {
				playEnd("PlayComplete");
			} else if (currentState == PlayType.RECORD) {
				if (tempItem == imageContent.size() - 1) {
					stopRecord();
				} else {
					mPager.setCurrentItem(tempItem + 1);
				}
			}
		}
	};

	/**
	 * 重置菜单
	 * 
	 * @param mPlayType
	 */
	private void resetMenu(PlayType mPlayType) {
		// Toggles between idle and mPlayType. From idle, the state becomes mPlayType, its button
		// shows the pause icon and the other buttons are disabled. From a running state, it
		// returns to SHOW_ALL and every button is enabled with its normal icon.
		boolean showAll = currentState == PlayType.SHOW_ALL;
		currentState = showAll ? mPlayType : PlayType.SHOW_ALL;
		if (mPlayType == PlayType.HEAR && showAll) {
			Helper.toast(this, R.string.start_play);
			btnHear.setEnabled(true);
			btnHear.setImageResource(R.drawable.study_draw_pause);
		} else {
			btnHear.setEnabled(!showAll);
			btnHear.setImageResource(R.drawable.study_draw_hear_bg);
		}
		if (mPlayType == PlayType.READ_AFTER && showAll) {
			Helper.toast(this, R.string.start_after_read);
			btnReadafter.setEnabled(true);
			btnReadafter.setImageResource(R.drawable.study_draw_pause);
		} else {
			btnReadafter.setEnabled(!showAll);
			btnReadafter.setImageResource(R.drawable.study_draw_read_after_bg);
		}
		if (mPlayType == PlayType.RECORD && showAll) {
			Helper.toast(this, R.string.start_record);
			btnRecord.setEnabled(true);
			btnRecord.setImageResource(R.drawable.study_draw_pause);
		} else {
			btnRecord.setEnabled(!showAll);
			btnRecord.setImageResource(R.drawable.study_draw_record_bg);
		}
		if (mPlayType == PlayType.READ && showAll) {
			Helper.toast(this, R.string.start_read);
			btnRead.setEnabled(true);
			btnRead.setImageResource(R.drawable.study_draw_pause);
		} else {
			btnRead.setEnabled(!showAll);
			btnRead.setImageResource(R.drawable.study_draw_read_bg);
		}
	}

	/**
	 * <p>
	 * 播放状态
	 */
	private enum PlayType {
		/**
		 * SHOW_ALL is the idle state; the other four are the modes.
		 */
		HEAR, READ_AFTER, RECORD, READ, SHOW_ALL;
	}

	/**
	 * Only the study item is kept across recreation; the book and the playback source are read
	 * from the intent again in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("PictureItem", studyItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		studyItem = savedInstanceState.getParcelable("PictureItem");
	}

	/**
	 * Recorder events: start sets up page 0, and success turns the labels into a CPictureBook and
	 * offers it through recordSuccess.
	 */
	private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {

		@Override
		public void start() {
			// If recording starts away from page 0, the pager is moved there. onPageSelectPlay
			// then adds the first label and starts the countdown, because page 0 equals the empty
			// label count.
			if (mPager.getCurrentItem() == 0) {
				initRecordTime();
				PictureItem item = imageContent.get(mPager.getCurrentItem());
				PictureItem recordItem = getRecordLabel(item.getPhoto(), item.getText(), 0);
				recordContentList.add(recordItem);
			} else {
				mPager.setCurrentItem(0);
			}
		}

		@Override
		public void success(String filePath, int time) {
			// The recorded book reuses the study item's id and the source book's share link, with
			// the labels as its pages; mPictureBook stays the source book.
			mRecordPictureBook = new CPictureBook();
			mRecordPictureBook.setResID(studyItem.getId());
			mRecordPictureBook.setAudioUrl(filePath);
			mRecordPictureBook.setShareUrl(mPictureBook.getShareUrl());
			mRecordPictureBook.setContent(recordContentList);
			// audioDuration now holds the recording's length instead of the source track's.
			MediaPlayer mp = MediaPlayer.create(StudyPictureActivity.this, Uri.parse(filePath));
			audioDuration = mp.getDuration();
			mp.release();
			Helper.log("Record success time:" + time + ", audioDuration: " + audioDuration + ", " + filePath);
			recordSuccess();
		}

		@Override
		public void progress(int time) {
			Helper.log("Record progress:" + time);
		}

		@Override
		public void error(String errorStr) {
			Helper.toast(StudyPictureActivity.this, errorStr);
		}

		@Override
		public void onFinish() {
			Helper.log("Record onFinish");
		}

		@Override
		public void micSize(int size) {
		}

		@Override
		public void permissionError() {
			// The app name is formatted into the permission message.
			String alert = String.format(getString(R.string.record_permission_disable), getString(R.string.app_name));
			DialogUtil.showSimpleDialog(StudyPictureActivity.this, alert, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	};
	private final int RECORD_WAIT_TIME = 3;

	/**
	 * The time is in seconds, a fraction made from the recorder's time divided by 1000.
	 */
	private PictureItem getRecordLabel(String imagePath, String descText, float secondTime) {
		Helper.log(TAG, "getRecordLabel:" + secondTime);
		PictureItem mPictureItem = new PictureItem();
		mPictureItem.setPhoto(imagePath);
		mPictureItem.setText(descText);
		mPictureItem.setTime(secondTime);
		return mPictureItem;
	}

	/**
	 * 显示ListDialog
	 * 
	 * @param title
	 * @param items
	 * @param itemListener
	 */
	private void showListDialog(String title, String[] items, final AdapterView.OnItemClickListener itemListener) {
		// A non-cancellable list dialog: tapping entry 0 leaves it open, and any other entry
		// closes it before the listener runs.
		final Dialog mDialog = new Dialog(this, R.style.myDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		TextView titleView = (TextView) view.findViewById(R.id.item_title_view);
		TextView gapView = (TextView) view.findViewById(R.id.item_gap_view);
		if (TextUtils.isEmpty(title)) {
			gapView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		} else {
			gapView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		ListView listView = (ListView) view.findViewById(R.id.dialog_list_view);
		DialogListAdapter mAdapter = new DialogListAdapter(Arrays.asList(items));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					mDialog.dismiss();
				}
				itemListener.onItemClick(parent, view, position, id);
			}
		});
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		// The width is the screen width less 50dp, and the height fits the list.
		param.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50);
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(param);
		mDialog.show();
	}

	private void showShare() {
		// A downloaded book is shared as its link with a logo image. A recorded one has its audio
		// copied to a temp file, which is handed to the chat share screen.
		if (mRecordPictureBook == null) {
			ShareUtil mShareUtil = new ShareUtil(this);
			String imageUrl = "";
			// Falls back to the configured logo image, then to the app logo path, whenever the
			// candidate isn't a valid URL.
			if (!mShareUtil.isUrlValid(imageUrl)) {
				imageUrl =AppConfigUtil.getLogoImage(this);
				if (!mShareUtil.isUrlValid(imageUrl)) {
					imageUrl = AppConfigUtil.getAppLogoPath(this);
				}
			}
			String shareTitle = AppConfigUtil.getAppName(this);
			mShareUtil.share(getString(R.string.share_str),
					new String[] { imageUrl, shareTitle, getString(R.string.pop_share_picture), mPictureBook.getShareUrl() });
		} else {
			// A book opened from RecordBook sits in both fields and its audio is at filepath; a
			// recording just made uses its own audio path.
			File file = new File(mRecordPictureBook == mPictureBook ? filepath : mRecordPictureBook.getAudioUrl());
			String tempPath = Helper.getTempVoicePath();
			File tFile = new File(tempPath);
			FileManager.getInstance().fileChannelCopy(file, tFile);
			// The copy is checked by the temp file's existence before sharing.
			if (tFile.exists()) {
				ChatLinkGroupActivity.startSharePicture(this, tempPath);
			} else {
				Helper.toast(this, "Can't Share, Pls Try Again!");
			}
		}
	}

	private void hideMenu() {
		// The top bar and the menu switch together, following the menu's current visibility.
		boolean visible = menuLayout.isShown();
		mTopBar.setVisibility(visible ? View.GONE : View.VISIBLE);
		menuLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Stops playback and cancels the recorder if one was created.
		stopPlay();
		if (audioRecord != null) {
			audioRecord.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlay();
		// The shared player drops this screen's callback, unless a screen resumed since holds it.
		if (songPlayer != null && songPlayer.getPlayCallBack() == mSongPlayCallBack) {
			songPlayer.setPlayCallBack(null);
		}
		// A recorder made on this screen is cancelled along with it.
		if (audioRecord != null) {
			audioRecord.cancel();
		}
		/** 开始其它音频播放 */
		this.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
	}
}
