/*
 * Plays a track list held by MusicService and controls it from the screen. onCreate builds the
 * views and binds the service. Once the connection gives mPlayer, initData builds the list, sets
 * the button icons, starts a one-second timer that syncs the seek bar and times, and registers
 * playerCallBack for track changes. Every button, list, key and seek handler calls mPlayer, so
 * they all need the service connected first. onDestroy stops the timer, removes the callback and
 * unbinds.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvetra.activity.study.model.MusicAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.service.MusicService;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.util.audiopaly.TimeUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends BaseActivity {

	private ListView mListView;
	private MusicPlayer mPlayer;
	private ArrayList<StudyItem> musicList;
	private MusicAdapter mAdapter;
	private TextView current, total;
	private ImageButton ruleBtn;

	private ImageButton playButton;
	private SeekBar seekBar;
	/**
	 * The last seek-bar position, used as a percentage of the track length. It starts at 1, not 0.
	 */
	private int seekIndex = 1;
	private AudioManagerUtil audioManagerUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_layout);
		initTopbar();
		initListView();
		initMediaController();
		audioManagerUtil = new AudioManagerUtil(this);
		bindService(new Intent(this, MusicService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	private void initTopbar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.music_topbar);
		mTopBar.setTitle(getString(R.string.listen_play));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.play_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The player is told the new position, and the list is redrawn because its adapter
				// was given the player.
				mPlayer.setPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initMediaController() {
		current = (TextView) findViewById(R.id.currTimeTextView);
		total = (TextView) findViewById(R.id.totalTimeTextView);

		ruleBtn = (ImageButton) findViewById(R.id.changeRule);
		ruleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeRule();
			}
		});
		seekBar = (SeekBar) findViewById(R.id.playSeekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only while playing and never to 0 percent. Example: duration 200000 ms
				// with seekIndex 40 seeks to 80000 ms.
				if (mPlayer.getPlayerState() && seekIndex != 0) {
					mPlayer.seekTo(mPlayer.getDuration() * seekIndex / 100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Updates on user drags and also when timeRunnable sets the progress, so seekIndex
				// follows playback.
				seekIndex = progress;
			}
		});

		ImageButton preButton = (ImageButton) findViewById(R.id.pre);
		preButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayer.last();
			}
		});

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayer.next();
			}
		});
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer.getPlayerState()) {
					mPlayer.pause();
					playButton.setImageResource(R.drawable.playbtn_xml);
				} else {
					mPlayer.play();
					playButton.setImageResource(R.drawable.pausebtn_xml);
				}
			}
		});
	}

	@Override
	protected void main() {

	}

	/**
	 * init data after connect service
	 */
	private void initData() {
		// Runs only from onServiceConnected, so mPlayer is set by now.
		List<MusicItem> mediaList = mPlayer.getMusicList();
		if (mediaList.size() == 0) {
			Helper.toast(this, getString(R.string.no_play));
			// An empty list shows a notice and leaves the screen without building the adapter or
			// starting the timer.
			onBackPressed();
		} else {
			musicList = new ArrayList<StudyItem>();
			for (int i = 0; i < mediaList.size(); i++) {
				// Each MusicItem from the service is cast to StudyItem, so every item in the list
				// must be one.
				musicList.add((StudyItem) mediaList.get(i));
			}

			mAdapter = new MusicAdapter(musicList, mPlayer);
			mListView.setAdapter(mAdapter);
			// A stored position past the end is reset to 0 before indexing. Example: position 5
			// with 3 tracks starts at track 0.
			if (mPlayer.getPosition() >= mediaList.size()) {
				mPlayer.setPosition(0);
			}
			StudyItem item = musicList.get(mPlayer.getPosition());
			current.setText("00:00");
			total.setText(item.getDuration());

			if (mPlayer.getPlayerState()) {
				playButton.setImageResource(R.drawable.pausebtn_xml);
			} else {
				playButton.setImageResource(R.drawable.playbtn_xml);
			}
			setRuleState();
			// The timer starts before the callback is added, so times show even before the next
			// track change.
			startTime();
			mPlayer.addMusicPlayCallBack(playerCallBack);
		}
	}

	private MusicPlayerCallBack playerCallBack = new MusicPlayerCallBack() {

		@Override
		public void onPlay(MusicItem mediaItem) {
			current.setText("00:00");
			total.setText(mediaItem.getDuration());
			seekBar.setProgress(0);
			mAdapter.notifyDataSetChanged();
			playButton.setImageResource(R.drawable.pausebtn_xml);
			// Each track start is reported to the server for the study count.
			studyCount(mediaItem.getId());
		}

		@Override
		public void onCompletion() {
			// When playback ends, the display resets to the first track's length and shows the
			// play icon.
			StudyItem item = musicList.get(0);
			total.setText(item.getDuration());
			current.setText("00:00");
			seekBar.setProgress(0);
			playButton.setImageResource(R.drawable.playbtn_xml);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * course study times
	 * @param id
	 */
	private void studyCount(String id){
	    IhimeeHttpParams params = new IhimeeHttpParams();
	    params.put("Key", getKey());
	    params.put("StudyId",  id);
	    // The plain RequestInterface ignores the reply, so a failed report is neither shown nor
	    // retried.
	    IhimeeClient.get(this, BaseURL.STUDY_COUNT,params, new RequestInterface());
	}
	
	/**
	 * Created on the main thread, so timeRunnable runs on it and can touch views.
	 */
	private Handler handler = new Handler();
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			// Reschedules itself every second until the activity is finishing or destroyed. Times
			// are in milliseconds. Skipping -1 and 0 avoids a division by zero. Example: progress
			// 30000 of 120000 sets the bar to 25.
			if (!isFinishing()) {
				if (mPlayer.getPlayerState()) {
					int duration = mPlayer.getDuration();
					int progress = mPlayer.getProgress();
					if (duration != -1 && duration != 0) {
						seekBar.setProgress(progress * 100 / duration);
						current.setText(TimeUtil.intToStr(progress / 1000));
						total.setText(TimeUtil.intToStr(duration / 1000));
					}
				}
				handler.postDelayed(timeRunnable, 1000);
			}
		}
	};

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The interface from the binder is cast to MusicPlayer, so it must be an object of
			// that type.
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			// The screen is filled only after the connection is made.
			initData();
		}
	};

	private void setRuleState() {
		// Shows the current rule without changing it. An unknown rule leaves the icon as it is.
		switch (mPlayer.getRule()) {
		case MusicPlayer.ORDER:
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			break;
		case MusicPlayer.LOOP:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			break;
		case MusicPlayer.RANDOM:
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			break;
		case MusicPlayer.REPEAT:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			break;
		default:
			break;
		}
	}

	private void changeRule() {
		// Cycles ORDER, LOOP, RANDOM, REPEAT and back to ORDER, updating the icon and showing a
		// notice at each step.
		switch (mPlayer.getRule()) {
		case MusicPlayer.ORDER:
			mPlayer.setRule(MusicPlayer.LOOP);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			Helper.toast(MusicPlayActivity.this, R.string.play_loop);

			break;
		case MusicPlayer.LOOP:
			mPlayer.setRule(MusicPlayer.RANDOM);
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			Helper.toast(MusicPlayActivity.this, R.string.play_random);
			break;
		case MusicPlayer.RANDOM:
			mPlayer.setRule(MusicPlayer.REPEAT);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			Helper.toast(MusicPlayActivity.this, R.string.play_repeat);
			break;
		case MusicPlayer.REPEAT:
			mPlayer.setRule(MusicPlayer.ORDER);
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			Helper.toast(MusicPlayActivity.this, R.string.play_order);
			break;
		default:
			break;
		}
	}

	private void startTime() {
		// Posts without delay, so the first sync happens at once and later ones follow the
		// one-second delay.
		handler.post(timeRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The volume keys go to the player's volume helper only while playing. Otherwise the
		// default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mPlayer.getPlayerState()) {
			audioManagerUtil.adJustLower();
			b = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& mPlayer.getPlayerState()) {
			audioManagerUtil.adJustRaise();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		// The pending tick is removed first so it cannot run after the views are gone.
		handler.removeCallbacks(timeRunnable);
		// mPlayer is null if the service never connected, so the callback can be removed only when
		// it is set.
		if (mPlayer != null) {
			mPlayer.removeMusicPlayCallBack(playerCallBack);
		}
		unbindService(connection);
		super.onDestroy();
	}

}
