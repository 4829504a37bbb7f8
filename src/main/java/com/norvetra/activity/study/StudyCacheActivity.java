/*
 * Lists the study items stored in a per-user local cache and lets the user open or delete them.
 * main() loads the cache into `list`, which backs the adapter. A tap dispatches on file type to
 * the video player, to the bound music service or to the picture-book viewer. A long press opens a
 * delete dialog that removes the cache row, the file on disk and the list entry. The music service
 * is bound in onCreate and its player reference exists only after the connection callback.
 * onDestroy unbinds it and closes the cache.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyCacheAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.download.IPicutreBookManager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的儿歌视频 <br>
 * 无分页<br>
 * 
 */
public class StudyCacheActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	private StudyCacheAdapter adapter;

	/**
	 * Click positions index straight into this list, so deletions must remove the entry here as
	 * well as from the cache.
	 */
	private ArrayList<StudyItem> list;
	private StudyCache studyCache;
	/**
	 * Stays null until onServiceConnected casts the binder, and playAudio checks for that.
	 */
	private MusicPlayer mPlayer;
	/**
	 * Set by the connection callbacks and read only by the log line in onDestroy.
	 */
	private boolean serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_cache_layout);
		Intent service = new Intent(StudyCacheActivity.this, MusicService.class);
		// Binding is asynchronous, so mPlayer is still null when this returns.
		bindService(service, connection, Context.BIND_AUTO_CREATE);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.download_study));
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

	}

	@Override
	protected void main() {
		// The cache is scoped to the current person's id, so each user sees only their own
		// downloads.
		studyCache = new StudyCache(this, getPerson().getId());
		list = studyCache.query();
		adapter = new StudyCacheAdapter(list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Helper.log("position:" + position);
		// Only types 0 (video), 1 (audio) and 4 (picture book) react to a tap, and only the first
		// two report a study count.
		StudyItem item = list.get(position);
		int type = item.getFileType();
		if (type == 0) {
			Helper.log("play video: " + item.getUrlPath());
			studyCount(item.getId());
			playVideo(item);
		} else if (type == 1) {
			Helper.log("play music: " + item.getUrlPath());
			studyCount(item.getId());
			playAudio(list, item);
		} else if (type == 4) {

			UMengHelper.studyItem(this, 4);

			String path = IPicutreBookManager.getInstance()
					.getPictureBookPath(item.getId());
			// A picture book is opened only if its folder or file is still on disk; otherwise the
			// user is asked to download it again.
			File file = new File(path);
			if (file.exists()) {
				playPictureBook(item);
			} else {
				Helper.toast(this, "Res Not find, Pls Download Again!");
			}
		}

	}

	private void playPictureBook(StudyItem item) {
		Intent mIntent = new Intent(this, StudyPictureActivity.class);
		mIntent.putExtra("PictureItem", item);
		startActivity(mIntent);
	}

	/**
	 * 播放音频
	 * 
	 * @param list
	 * @param item
	 */
	private void playAudio(ArrayList<StudyItem> list, StudyItem item) {
		// Builds a playlist of only the type-1 items in list order and finds the tapped item's
		// index within that filtered list. For example, with types [0,1,0,1,1] and a tap on index
		// 3, the playlist holds indices 1, 3 and 4, so position becomes 1. If no entry equals the
		// item, position stays 0.
		List<MusicItem> audioList = new ArrayList<MusicItem>();
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			StudyItem audioItem = list.get(i);
			if (audioItem.getFileType() == 1) {
				audioList.add(audioItem);
				if (audioItem.equals(item)) {
					position = audioList.size() - 1;
				}
			}
		}
		// Before the service connects, an audio tap does nothing.
		if (mPlayer != null) {
			mPlayer.resetMediaPlayer(audioList);
			mPlayer.setPosition(position);
			IntentUtil.start_activity(this, MusicPlayActivity.class);
		}
	}

	private void playVideo(StudyItem item) {
		Bundle extras = new Bundle();
		// The local file path is derived from the item's URL path through FileManager.
		String path = FileManager.getInstance()
				.getStudyFilePath(item.getUrlPath());
		extras.putString("VideoPath", path);
		extras.putString("videoTitle", item.getTitle());
		IntentUtil.start_activity(this, VideoPlayActivity.class, extras);
	}

	/**
	 * Reports a play to the server with the key and study id, using a RequestInterface that has no
	 * overridden callbacks.
	 */
	private void studyCount(String id) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		IhimeeClient.get(this, BaseURL.STUDY_COUNT, params,
				new RequestInterface());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Helper.log("position:" + position);
		StudyItem item = list.get(position);
		showDelView(item);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	private void showDelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(this, getString(R.string.delete),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cache row goes first. Picture books are then removed through their
						// manager and other types as a single file, and the result of the file
						// delete is not checked.
						studyCache.delete(item);
						if (item.getFileType() == 4) {
							IPicutreBookManager.getInstance()
									.deletePictureBook(item.getId());
						} else {
							String path = FileManager.getInstance()
									.getStudyFilePath(item.getUrlPath());
							File file = new File(path);
							file.delete();
						}
						// Removing the entry and then notifying keeps later click positions
						// aligned with the rows shown.
						list.remove(item);
						adapter.notifyDataSetChanged();
					}
				});
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceConnection = true;
			// The AIDL proxy is cast to MusicPlayer, and playAudio relies on this reference.
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			if (mPlayer == null) {
				Helper.log("////");
			} else {
				Helper.log("\\\\");
			}
		}
	};

	@Override
	public void onDestroy() {
		Helper.log("serviceConnection:" + serviceConnection);
		// bindService in onCreate is always undone, connected or not.
		unbindService(connection);
		studyCache.close();
		super.onDestroy();
	}
}
