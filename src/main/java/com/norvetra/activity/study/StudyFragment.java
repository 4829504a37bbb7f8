/*
 * Shows a paged server list of study items for one category, chosen by itemType and itemId, with
 * pull-to-refresh and load-more. A tap dispatches on type to video, to audio through the bound
 * music service, to a sub-category screen, to a web page or to a picture book. A long press on a
 * downloadable item offers delete, cancel or download, depending on whether the file exists or is
 * still downloading. For the top-level list (itemId "0"), onPause saves the items to
 * MainActivityCache and an offline start reads them back. A notice receiver reloads the list on an
 * account change and requests again on one push type.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.WebActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyListAdapter;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.BaseList;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.download.IPicutreBookManager;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView mListView;
	private StudyListAdapter mAdapter;

	/**
	 * Next page to request. It is reset to 1 on refresh and on an account change, and recomputed
	 * from the item count after each response.
	 */
	private int studyPage = 1;
	private MusicPlayer mPlayer;

	private ArrayList<StudyItem> studyItems;

	/**
	 * "0" marks the top-level list, and both the offline cache read and the save in onPause apply
	 * only then.
	 */
	private String itemId = "0";
	private String itemType = "0";

	private CustomRefreshLayout refreshLayout;

	/**
	 * The values are kept only in fields; a fragment created any other way keeps the "0" defaults.
	 */
	static StudyFragment getInstance(String itemType, String itemId) {
		StudyFragment fragment = new StudyFragment();
		fragment.itemType = itemType;
		fragment.itemId = itemId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent service = new Intent(getActivity(), MusicService.class);
		getActivity().bindService(service, connection,
				Context.BIND_AUTO_CREATE);
		// Registered here and unregistered in onDestroy, so notices arrive for the whole fragment
		// lifetime.
		registerReceiver();
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pull_listview, container, false);
		initListView();
	}

	private void initListView() {
		refreshLayout = (CustomRefreshLayout) mView
				.findViewById(R.id.refresh_layout);
		mListView = (ListView) mView.findViewById(R.id.pull_refresh_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes studyListHttpSuccess clear the old items before adding
				// the new ones.
				studyPage = 1;
				requestStudyList();
			}
		});
		refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {

			@Override
			public void onLoad() {
				// Load-more asks for whatever page the last response left in studyPage.
				requestStudyList();
			}
		});
	}

	@Override
	protected void main() {
		studyItems = new ArrayList<StudyItem>();
		mAdapter = new StudyListAdapter(studyItems);
		mListView.setAdapter(mAdapter);
		// wasAlertShown also sets the flag, so the first-start alert appears only once for this
		// preference store.
		if (!wasAlertShown()) {
			DialogUtil.showSimpleSureDialog(getActivity(),
					getString(R.string.first_start_alert),
					getString(R.string.sure_str), null);

		}
	}

	private boolean isFistPage() {
		return itemId.equals("0");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected void startLoadAnim() {

		// Loads only when nothing is shown and no refresh is running. Online, it requests
		// studyPage; offline, it fills from the cache, but only for the top-level list.
		if (studyItems.size() == 0 && (!refreshLayout.isRefreshing())) {
			boolean OnLine = Helper.isNetworkOnline(getActivity());
			if (OnLine) {// 有网络显示
				refreshLayout.setRefreshing(true);
				requestStudyList();
			} else {// 无网取缓存
				if (isFistPage()) {
					studyItems.addAll(MainActivityCache.getStudylList(
							getActivity(), getPerson().getUserName()));
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void requestStudyList() {
		IhimeeHttpParams params = new IhimeeHttpParams();

		params.put("key", getKey());
		params.put("CurrentPage", String.valueOf(studyPage));
		// The page size of 30 is the same figure used to enable load-more and to compute the next
		// page.
		params.put("PageSize", String.valueOf(30));
		params.put("ItemId", itemId);
		params.put("Type", itemType);
		IhimeeClient.get(getActivity(), BaseURL.GET_STUDY_ITEMS, params,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						// The callback can arrive after the host activity has gone or is
						// finishing, so the result is dropped then.
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							studyListHttpSuccess(jsonObject);
						}
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							Helper.toast(getActivity(),
									getString(R.string.network_data_no));
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The refresh indicator stops whether the request succeeded or failed.
						refreshLayout.setRefreshing(false);
					}
				});

	}

	protected void studyListHttpSuccess(JSONObject result) {
		BaseList<StudyItem> studyModel = ParseJSON.parseStudyList(result);
		if (ParseJSON.baseModel(getActivity(), studyModel)) {
			ArrayList<StudyItem> list = studyModel.getList();
			// Load-more stays enabled only when a full page of 30 came back.
			refreshLayout.setLoadMoreEnabled(list.size() >= 30);
			if (studyPage == 1) {
				studyItems.clear();
				mAdapter.notifyDataSetChanged();
			}

			// An empty page returns early, so studyPage is not recomputed.
			if (list.size() == 0) {
				Helper.toast(getActivity(), getString(R.string.no_content));
				return;
			}
			studyItems.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		// Computes the next page as ceil(count/30)+1, and also runs when baseModel rejects the
		// response. For example, 45 items give (45+29)/30 = 2, so page 3; 60 items give 89/30 = 2,
		// so page 3; 0 items give page 1.
		studyPage = (studyItems.size() + 30 - 1)
				/ 30 + 1;
	}

	private void requestPictureBook(StudyItem item) {

		PictureJSON.setInfo(getActivity());

		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("key", getKey());
		params.put("id", item.getId());
		boolean isChinese = Helper.isChinese(getActivity());
		// The URL carries the key, the item id and "zh" or "en", chosen by Helper.isChinese.
		String url = String.format(
				BaseURL.STUDY_PICTURE_BOOK, getKey(),
				item.getId(), isChinese ? "zh" : "en");

		IPicutreBookManager.getInstance().downdoadPictureBook(item, null, url,
				new INorvetraDownloadListener() {

				});
	}

	private void showDownloadView(final StudyItem item) {
		DialogUtil.showSimpleDialog(getActivity(),
				getString(R.string.download), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picture books go through requestPictureBook, and other types download
						// from their URL path to the FileManager path.
						if (item.getFileType() == 4) {
							requestPictureBook(item);
						} else {
							FileManager fileManager = FileManager.getInstance();
							String path = fileManager.getStudyFilePath(item
									.getUrlPath());
							INorvetraDownload.getInstance().download(item,
									item.getUrlPath(), path,
									new INorvetraDownloadListener());
						}
						// Refreshing the adapter lets the row reflect the newly started download.
						mAdapter.notifyDataSetChanged();
						UMengHelper.studyDownload(getActivity(),
								item.getFileType());
					}
				});
	}

	private void showCancelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(getActivity(),
				getString(R.string.clear_download), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item.getFileType() == 4) {
							// Picture-book downloads are cancelled by their local path and the
							// others by their URL path, the same keys that onItemLongClick passes
							// to isDownloading.
							String path = IPicutreBookManager.getInstance()
									.getPictureBookPath(item.getId());
							IPicutreBookManager.getInstance().cancel(path);
						} else {
							INorvetraDownload.getInstance().cancel(
									item.getUrlPath());
						}
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	private void showDelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(getActivity(),
				getString(R.string.delete), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A cache is opened and closed for each delete. The item stays in
						// studyItems, so only its row state is refreshed.
						StudyCache studyCache = new StudyCache(getActivity(),
								getPerson().getId());
						studyCache.delete(item);
						studyCache.close();
						if (item.getFileType() == 4) {
							IPicutreBookManager.getInstance()
									.deletePictureBook(item.getId());
						} else {
							String path = FileManager.getInstance()
									.getStudyFilePath(item.getUrlPath());
							File file = new File(path);
							file.delete();
						}
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only types 0, 1 and 4 handle the long press. Other types return false and leave the
		// event unconsumed.
		boolean result = false;

		StudyItem item = studyItems.get(position);
		int type = item.getFileType();
		// Checks run in this order: an existing file offers delete, an active download offers
		// cancel, and anything else offers download.
		if (type == 0 || type == 1) {
			String path = FileManager.getInstance().getStudyFilePath(
					item.getUrlPath());
			File file = new File(path);
			if (file.exists()) {
				showDelView(item);
			} else {
				if (INorvetraDownload.getInstance().isDownloading(
						item.getUrlPath())) {
					showCancelView(item);
				} else {
					showDownloadView(item);
				}
			}
			result = true;
		} else if (type == 4) {
			String path = IPicutreBookManager.getInstance()
					.getPictureBookPath(item.getId());
			File file = new File(path);
			if (file.exists()) {
				showDelView(item);
			} else {
				if (IPicutreBookManager.getInstance().isDownloading(path)) {
					showCancelView(item);
				} else {
					showDownloadView(item);
				}
			}
			result = true;
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StudyItem item = studyItems.get(position);
		int type = item.getFileType();
		// The type codes are 0 video, 1 audio, 2 and 5 sub-category, 3 web page and 4 picture
		// book.
		if (type == 0) {
			UMengHelper.studyItem(getActivity(), 0);

			Helper.log("play video: " + item.getUrlPath());
			studyCount(item.getId());
			playVideo(item);
		} else if (type == 1) {
			Helper.log("play music: " + item.getUrlPath());
			studyCount(item.getId());
			playAudio(studyItems, item);
		} else if (type == 2 || type == 5) {
			openCategory(item);
		} else if (type == 3) {
			UMengHelper.studyItem(getActivity(), 3);

			studyCount(item.getId());
			playWeb(item);
		} else if (type == 4) {
			UMengHelper.studyItem(getActivity(), 4);

			String path = IPicutreBookManager.getInstance()
					.getPictureBookPath(item.getId());
			File file = new File(path);
			if (file.exists()) {
				playPictureBook(item);
			} else {
				// A picture book that is already downloading ignores the tap.
				if (!IPicutreBookManager.getInstance().isDownloading(
						path)) {
					showDownloadView(item);
				}
			}
		}
		// Any tap clears the item's new-count badge locally.
		if (item.getNewCount() > 0) {
			item.setNewCount(0);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void openCategory(StudyItem item) {
		Intent mIntent = new Intent(getActivity(), StudyListActivity.class);
		mIntent.putExtra("itemId", item.getId());
		mIntent.putExtra("Title", item.getTitle());
		// The type is passed as a string, matching the itemType field that the opened list sends
		// as "Type".
		mIntent.putExtra("itemType", "" + item.getFileType());
		startActivity(mIntent);
	}

	/**
	 * 播放音频
	 * 
	 * @param list
	 * @param item
	 */
	private void playAudio(ArrayList<StudyItem> list, StudyItem item) {
		// Builds a playlist of only the type-1 items and finds the tapped item's index within it.
		// For example, with types [1,0,1] and a tap on index 2, position becomes 1. If the service
		// has not connected yet, nothing is played.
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
		if (mPlayer != null) {
			mPlayer.resetMediaPlayer(audioList);
			mPlayer.setPosition(position);
			IntentUtil.start_activity(getActivity(), MusicPlayActivity.class);
		}
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceConnection = true;
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			if (mPlayer == null) {
				Helper.log("////");
			} else {
				Helper.log("\\\\");
			}
		}
	};

	/**
	 * Set by the connection callbacks and read only by the log line in onDestroy.
	 */
	private boolean serviceConnection;

	private void playVideo(StudyItem item) {
		if (TextUtils.isEmpty(item.getUrlPath())) {
			Helper.toast(getActivity(), getString(R.string.video_path_null));
		} else {
			Bundle extras = new Bundle();
			// The local copy is named by the URL's hashCode under STUDY_PATH. If that file exists
			// it is played; otherwise the URL is handed over directly.
			String path = BasePath.STUDY_PATH
					+ String.valueOf(item.getUrlPath().hashCode());
			File file = new File(path);
			if (file.exists()) {
				extras.putString("VideoPath", path);
			} else {
				extras.putString("VideoPath", item.getUrlPath());
			}
			extras.putString("videoTitle", item.getTitle());
			IntentUtil.start_activity(getActivity(), VideoPlayActivity.class,
					extras);
		}
	}

	private void playWeb(StudyItem item) {
		Intent mIntent = new Intent(getActivity(), WebActivity.class);
		mIntent.putExtra("Title", item.getTitle());
		mIntent.putExtra("UrlPath", item.getUrlPath());
		mIntent.putExtra("function", true);
		startActivity(mIntent);
	}

	/**
	 * 播放绘本
	 * 
	 * @param item
	 */
	private void playPictureBook(StudyItem item) {
		Intent mIntent = new Intent(getActivity(), StudyPictureActivity.class);
		mIntent.putExtra("PictureItem", item);
		startActivity(mIntent);
	}

	private void studyCount(String id) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		IhimeeClient.get(getActivity(),
				BaseURL.STUDY_COUNT, params,
				new RequestInterface());
	}

	/**
	 * Returns the stored flag and sets it to true in the same call, so the first call returns
	 * false and every later call returns true.
	 */
	private boolean wasAlertShown() {
		final String OPT_ALERT = "comIhimeeStudyAlert";
		SharedPreferences share = getActivity().getSharedPreferences(
				"ihimee_share_info", Context.MODE_PRIVATE);
		boolean alert = share.getBoolean(OPT_ALERT, false);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(OPT_ALERT, true);
		edit.apply();
		return alert;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"norvetra.action.CHANGE_ACCOUNT");
		filter.addAction("norvetra.action.PUSH_MESSAGE");
		NoticeManageCenter.getInstance()
				.registerReceiver(mNoticeReceiver, filter);
	}

	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			// studyItems is null until main() runs, so notices that arrive earlier are ignored.
			if (studyItems != null) {
				if (intent.getAction().equals(
						"norvetra.action.CHANGE_ACCOUNT")) {
					// An account change clears the list and reloads from page 1 with the indicator
					// shown.
					studyPage = 1;
					studyItems.clear();
					mAdapter.notifyDataSetChanged();
					refreshLayout.setRefreshing(true);
					requestStudyList();
				} else if (intent
						.getAction()
						.equals("norvetra.action.PUSH_MESSAGE")) {
					int call_type = intent.getIntExtra(
							"function_type", 0);
					// Push type 2 requests the page currently held in studyPage rather than
					// resetting to page 1.
					if (call_type == 2) {
						requestStudyList();
					}
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Only the top-level list is saved for offline use, keyed by user name.
		if (itemId.equals("0")) {
			MainActivityCache.saveStudyLocal(getActivity(), getPerson()
					.getUserName(), studyItems);
		}
	}

	@Override
	public void onDestroy() {
		Helper.log("serviceConnection:" + serviceConnection);
		// bindService in onCreate is always undone, connected or not.
		getActivity().unbindService(connection);
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		super.onDestroy();
	}
}
