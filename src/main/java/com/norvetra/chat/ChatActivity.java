/*
 * Shows one conversation, or a group send to several receivers, from a local ChatCache database
 * that is filled from the server. On open, startLoadAnimation shows the first cached page and then
 * asks the server for messages newer than the cached maximum id; ChatListSuccessTask writes them
 * to the cache and the page is reloaded. A sent message starts as a local placeholder row in
 * PROGRESS state from addLocalData; requestAddChatItem uploads it, and addChatItemSuccess or the
 * failure paths move it to SUCCESS or FAIL. Forwarding temporarily overwrites friendItem's user id
 * with the target's id, and forwardSuccess restores it. Voice clips play through ChatPlayManager
 * and chain across unread incoming clips, while the proximity sensor switches speaker mode and a
 * blank shade dialog.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatAdapter;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.http.ChatParse;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.service.MusicService;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.expression.FunctionContainer;
import com.norvetra.util.expression.FunsItem;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.CommentLayout;
import com.norvetra.util.view.CommentListener;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录，最新数据入库每次都拉取
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult, so each value must
	 * differ from every other one (2 to 7 here).
	 */
	private static final int PLAY_VIDEO = 4;
	private static final int SELECT_IAMGE_VOICE = 5;
	private static final int FORWARD_RESULT = 6;
	private static final int SELECT_PICTURE_HOMEWORK = 7;
	private static final int SELECT_PICTURE = 2;
    private static final int SELECT_VIDEO = 3;
	
    /**
     * Page index into the local cache, 30 rows per page. loadFirstPageData sets it to 1, each
     * pull-to-refresh raises it by one, and loadHistoryData lowers it again when that page is
     * empty.
     */
    private int currentPage = 0;

	// 下拉刷新列表
	private CustomRefreshLayout refreshLayout;
	/**
	 * The message list; setSelection on it is used to scroll to the bottom or to keep the position
	 * after older rows are prepended.
	 */
	private ListView listView;
	// 输入框布局
	private CommentLayout commentLayout;
	/**
	 * The title bar; in group mode initData sets a fixed title and hides its right button.
	 */
	private TopBar mTopBar;

	/**
	 * The adapter renders mChatList directly, so every change to mChatList must be followed by
	 * notifyDataSetChanged.
	 */
	private ChatAdapter mAdapter;
	/**
	 * Shared with mAdapter and ordered oldest first: history pages are inserted at index 0 and new
	 * sends are appended at the end.
	 */
	private ArrayList<ChatItem> mChatList;
	// 好友对象
	private LinkItem friendItem;

	// 聊天记录数据库
	private ChatCache chatCache;

	//是否是群发
	private boolean group = false;
	// 聊天历史记录时间
	private String lastChatTime;
	/**
	 * Set by selectFileResult to the photo or homework-image type. requestAddChatItem declares a
	 * local of the same name, which hides this field there.
	 */
	private int fileType;

	// 语音播放记录索引
	private int currentPlayPosition = 0;
	// 语音播放管理类
	private AudioManagerUtil audioUtil;
	/**
	 * Plays voice clips for both the adapter and this activity; created in initData before the
	 * adapter, because the adapter takes it as an argument.
	 */
	ChatPlayManager playManager;

	/**
	 * Non-null only while a forward is in flight. The send, response and failure handlers check it
	 * to pick the forward branch (toast and restore friendItem) over the normal branch (update the
	 * shown row).
	 */
	private ChatItem forwardChatItem;
	// 转发时临时保存的好友ID
	private String tempFriendId;

	/**
	 * Download progress dialog. showDialogView creates it lazily and removeDialog sets it back to
	 * null, so the next download builds a new one.
	 */
	private CustomProgressDialog mVideoDialog;
	/**
	 * Set to true whenever addLocalData creates a message, and returned as "GroupSuccess" in the
	 * result of finishActivity.
	 */
	private boolean groupSuccess;
	/**
	 * Comes from the "FILE_PATH" extra. main() sends it as a voice recording and then clears it;
	 * it is also kept across instance-state saves.
	 */
	private String pictureFilePath;
	//群发消息表
	private SparseArray<String> groupIDList = new SparseArray<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before any init call, because initChatLayout and initData both read
		// friendItem.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		friendItem = getIntent().getParcelableExtra("FriendItem");
		group = getIntent().getBooleanExtra("Group", false);
		pictureFilePath = getIntent().getStringExtra("FILE_PATH");
		setContentView(R.layout.chat_layout);
		
		// Order matters: initData sets the adapter on listView, sets the title on mTopBar and may
		// inflate the group view, so the views must be looked up first.
		initTopBar();
		initListView();
		initChatLayout();
		registerReceiver();
		initSensor();
		initData();
	}

	private void initTopBar() {
		mTopBar = (TopBar) findViewById(R.id.jx_chat_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				// The back arrow goes through onBackPressed, so the check for unsent messages also
				// runs here.
				onBackPressed();

			}
		});
		
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.jx_chat_listview);
		refreshLayout = (CustomRefreshLayout)findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh loads an older page from the local cache only; server fetches
				// happen on open and on push notices.
				loadHistoryData();
			}
		});
	}

	private void initChatLayout() {
		commentLayout = (CommentLayout) findViewById(R.id.chat_comment_layout);
		commentLayout.setCommentListener(mCommentListener);
		// The function panel gets the teacher flag of the current user, so its choices can differ
		// by role.
		commentLayout.setFunctionListener(getPerson().isTeacher(),
				mIFunctionListener);
		//聊天权限
		int chatStyle = friendItem.getChatStyle();
		// The chat style sets the input area: disabled hides it, text-only hides the voice
		// control, and all shows everything. Any other value leaves the visibility set by the
		// layout.
		if (chatStyle == ChatStyle.CHAT_DISIBLE.value) {
			commentLayout.setVisibility(View.GONE);
		} else if (chatStyle == ChatStyle.CHAT_JUST_TEXT.value) {
			commentLayout.setVisibility(View.VISIBLE);
			commentLayout.hideSendVoiceView();
		} else if (chatStyle == ChatStyle.CHAT_ALL.value) {
			commentLayout.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 显示群发接收人
	 */
	private void initGroupView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.chat_layout_group_view);
		// A ViewStub can be inflated only once; initData calls this only in group mode, once per
		// creation.
		viewStub.inflate();
		// 群发接收人View
		TextView linkGroupTxt = (TextView)findViewById(R.id.group_link_txt);
		linkGroupTxt.setText(getString(R.string.chat_receiver) + friendItem.getUserName());
	}

	private void initData() {
		audioUtil = new AudioManagerUtil(this);
		// The callback is the activity's own listener, which chains auto-play of unread voice
		// clips after each clip ends.
		playManager = new ChatPlayManager(mIPlayCallBack);
		// 初始化数据库
		chatCache = new ChatCache(this, getPerson().getId());

		mChatList = new ArrayList<ChatItem>();
		// The adapter gets both avatars and a reference to mChatList, not a copy, so later
		// additions to the list show up after a notify.
		mAdapter = new ChatAdapter(playManager, mChatList,
				getPerson().getId(), getPerson().getAvatar(),
				friendItem.getAvatar(), chatCallBack);
		listView.setAdapter(mAdapter);
		// Group mode shows no history: the refresh gesture is disabled and the receivers are shown
		// in the inflated stub instead.
		if (!group) {
			mTopBar.setTitle(friendItem.getUserName());
		} else {
			mTopBar.setTitle(getString(R.string.jx_group_send));
			mTopBar.setRightVisible(false);
			initGroupView();
			refreshLayout.setEnabled(false);
		}
	}

	@Override
	protected void startLoadAnimation() {
		if (!group) {
			// Runs only when nothing is shown and no refresh is running. The cached first page
			// appears at once; when online, the spinner is started and only newer rows are
			// fetched, and offline the cache alone is shown.
			if (!refreshLayout.isRefreshing() && mChatList.size() == 0) {
				boolean OnLine = Helper.isNetworkOnline(this);
				loadFirstPageData();
				if (OnLine) {
					refreshLayout.setRefreshing(true);
					requestChatList();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written back so that a recreated activity keeps the group flag, the pending recording
		// path and the friend item.
		outState.putBoolean("Group", group);
		outState.putString("FILE_PATH", pictureFilePath);
		outState.putParcelable("FriendItem", friendItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The current value is the fallback when the key is missing.
		group = savedInstanceState.getBoolean("Group", group);
		pictureFilePath = savedInstanceState.getString("FILE_PATH");
		friendItem = savedInstanceState.getParcelable("FriendItem");
	}

	@Override
	protected void main() {
		// 获取录音
		if (!TextUtils.isEmpty(pictureFilePath)) {
			MediaPlayer mp = MediaPlayer.create(this,
					Uri.parse(pictureFilePath));
			// ms
			int audioDuration = Math.round(mp.getDuration() / 1000);
			mp.release();
			// The recording becomes a normal voice message: a local placeholder first, then the
			// upload.
			ChatItem tempItem = addLocalData(ChatFileType.CHAT_SOUND.value,
					audioDuration, pictureFilePath,
					getString(R.string.jx_chat_audio));
			requestAddChatItem(tempItem);

			// Cleared so a later call to main() does not send the same recording again.
			pictureFilePath = null;
		}
	}

	// 语音播放状态的监听
	private ChatPlayManager.IPlayCallBack mIPlayCallBack = new ChatPlayManager.IPlayCallBack() {

		@Override
		public void onPlayError(String errorMsg) {
			// Playback errors are only shown as a toast; the auto-play chain position is left as
			// it is.
			Helper.toast(ChatActivity.this, errorMsg);
		}

		@Override
		public void onPlayComplete() {
			Helper.log("onPlayComplete:" + isFinishing());
			// No next clip is started while the activity is finishing.
			if (isFinishing()) {
				return;
			}
			stopAutioPlay();
			// currentPlayPosition still points at the clip that just ended. onClickVoice already
			// marked it read, so canAutoPlay rejects it and the scan moves past it. Example: clip
			// at 3 ends, 4 is text, 5 is an unread incoming voice clip, so 5 plays.
			if (currentPlayPosition != -1
					&& currentPlayPosition < mChatList.size()) {
				while (currentPlayPosition < mChatList.size()) {
					ChatItem tempItem = mChatList.get(currentPlayPosition);
					if (canAutoPlay(tempItem)) {
						// The row may be off screen, and then getViewByPosition need not return a
						// ChatItemView. The clip then plays with a null view, and no unread badge
						// is hidden.
						View view = mAdapter
								.getViewByPosition(currentPlayPosition,
										listView);
						if (view instanceof ChatItemView) {
							onClickVoice((ChatItemView) view, currentPlayPosition, tempItem);
						} else {
							onClickVoice(null, currentPlayPosition, tempItem);
						}
						return;
					}
					currentPlayPosition = currentPlayPosition + 1;
				}
				// No playable clip remains, so -1 turns the chain off until an unread clip is
				// tapped.
				currentPlayPosition = -1;
			} else {
				currentPlayPosition = -1;
			}
		}

		@Override
		public void onStopPlay() {
			
		}
	};

	private CommentListener mCommentListener = new CommentListener() {

		@Override
		public void onVoiceStart() {
			// Any playing clip is stopped before recording begins.
			stopAutioPlay();
		}

		@Override
		public void onVoiceSuccess(String voicePath, int time) {
			// An empty path is reported to the user and logged as an event with the recorded time.
			if (TextUtils.isEmpty(voicePath)) {
				Helper.toast(ChatActivity.this,
						getString(R.string.record_file_not_exist));
				UMengHelper.onEvent(ChatActivity.this, "record_error_time: "
						+ time + " path:" + voicePath);
			} else {
				File file = new File(voicePath);
				// A file that exists but is empty counts as a failed recording and is shown as a
				// permission message.
				if (file.length() > 0 && file.exists()) {
					ChatItem tempItem = addLocalData(
							ChatFileType.CHAT_SOUND.value, time, voicePath,
							getString(R.string.jx_chat_audio));
					requestAddChatItem(tempItem);
				} else {
					Helper.toast(ChatActivity.this, getString(R.string.record_permission));
				}
			}
		}

		@Override
		public void onVoiceClear() {
			// Sent when recording ends without a result, pairing with the MUSIC_TEMP_PLAY
			// broadcast that stopAutioPlay sent when recording started.
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}

		@Override
		public void onVoiceError(String errorInfo) {
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			Helper.toast(ChatActivity.this, errorInfo);
		}

		@Override
		public void onSendText(String content) {
			// Empty text is ignored; only non-empty content creates a message.
			if (!TextUtils.isEmpty(content)) {
				ChatItem tempItem = addLocalData(ChatFileType.CHAT_TEXT.value,
						0, null, content);
				requestAddChatItem(tempItem);
			}
		}
	};

	FunctionContainer.IFunctionListener mIFunctionListener = new FunctionContainer.IFunctionListener() {

		@Override
		public void onClickFunction(FunsItem mFunsItem) {
			// Photo and homework-image both open the image picker, but with different request
			// codes, so selectFileResult can tag the file type. Function items of any other type
			// do nothing.
			if (mFunsItem.getFileType() == ChatFileType.CHAT_PHOTO) {
				seleteFile(SELECT_PICTURE);
			} else if (mFunsItem.getFileType() == ChatFileType.CHAT_VIDEO) {
				seleteFile(SELECT_VIDEO);
			} else if (mFunsItem.getFileType() == ChatFileType.CHAT_SOUND_IMAGE) {
				seleteImageVoice();
			} else if (mFunsItem.getFileType() == ChatFileType.CHAT_IMAGE_TASK) {
				seleteFile(SELECT_PICTURE_HOMEWORK);
			}
		}
	};

	// 加载历史数据
	private void loadHistoryData() {
		// The page is advanced before the query; if the page turns out empty, it is lowered again
		// below.
		currentPage = currentPage + 1;
		// lastChatTime is reset to the newest stored time, so time separators for later new
		// messages compare against that time.
		lastChatTime = chatCache.queryLastChatTime(getPerson().getId(),
				friendItem.getUserId());
		ArrayList<ChatItem> tempList = chatCache.queryChatList(getPerson()
				.getId(), friendItem.getUserId(), currentPage,
				30);
		if (tempList != null && tempList.size() > 0) {
			if (currentPlayPosition != -1) {
				// Prepending shifts every index, so the chain position moves by the same count.
				// Example: playing at 5 with 30 older rows added gives 35.
				currentPlayPosition = currentPlayPosition + tempList.size();
			}
			// Older rows go at the front, keeping the list oldest first.
			mChatList.addAll(0, tempList);
			mAdapter.notifyDataSetChanged();
			// 如果上级历史详情的最后一项
			listView.setSelection(tempList.size() + 1);
		} else {
			// Page 1 here means the cache had no first page at all, so only then is the user told
			// there is nothing.
			if (currentPage == 1) {
				Helper.toast(this, getString(R.string.no_content));
			}
			currentPage = currentPage - 1;
		}
		refreshLayout.setRefreshing(false);
	}

	// 加载第一页数据
	private void loadFirstPageData() {
		// Resets paging and the list before reading page 1 again; used on open and after each
		// server sync.
		currentPage = 1;
		mChatList.clear();
		lastChatTime = chatCache.queryLastChatTime(getPerson().getId(),
				friendItem.getUserId());
		ArrayList<ChatItem> tempList = chatCache.queryChatList(getPerson()
				.getId(), friendItem.getUserId(), currentPage,
				30);
		if (tempList != null) {
			mChatList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
			// Selecting the index equal to the size scrolls to the last row.
			listView.setSelection(mChatList.size());
		}
	}

	//请求聊天列表
	private void requestChatList() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", application.getKey());
		params.put("UserId", friendItem.getUserId());
		params.put("CurrentPage", "1");
		params.put("PageSize", "100");
		// Incremental fetch: LastId is the largest chat id cached for this friend, and up to 100
		// newer messages come back as page 1.
		int lastId = chatCache.getChatMaxId(friendItem.getUserId());
		params.put("LastId", lastId + "");
		Helper.log("requestLastId:" + lastId);
		IhimeeClient.get(this, BaseURL.CHAT_LIST, params,
				new RequestInterface() {
            
            		@Override
                	public void onSuccess(final int statusCode, final JSONObject jsonObject) {
            			super.onSuccess(statusCode, jsonObject);
            			BaseList<ChatItem> tempList = ChatParse.getChatList(jsonObject);
                        // Only when baseModel accepts the parsed list is it handed to the
                        // background task; otherwise the spinner is just stopped.
                        if (ParseJSON.baseModel(ChatActivity.this, tempList)) {
            				// The cache writes run off the main thread; onPostExecute then stops
            				// the spinner and reloads page 1.
            				new ChatListSuccessTask(tempList).execute();
            			} else {
            				refreshLayout.setRefreshing(false);
            			}
            		}
                	
            		@Override
            		public void onFailure(String errorResponse) {
            			super.onFailure(errorResponse);
            			// On a network failure the cached rows stay on screen and a no-data toast
            			// is shown.
            			refreshLayout.setRefreshing(false);
            			Helper.toast(ChatActivity.this, getString(R.string.network_data_no));
            		}

					@Override
					public void onFinish() {
						super.onFinish();
						
					}
            	});
	}

	// 网络请求－－发送一条消息
	private void requestAddChatItem(final ChatItem item) {
		
		int fileType = item.getFileType();
		
		// Every hyphen in the user id becomes a comma before sending, e.g. "a-b" becomes "a,b".
		String userId =  friendItem.getUserId().replaceAll("-", ",");
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("UserId", userId);
		params.put("FileType", String.valueOf(fileType));
		// Each file type sends its own fields. Text sends Content; voice sends Duration and file1;
		// photo and homework send Lenflag and file1; video and image-voice also send VideoThumb
		// and Duration. Any other type sends only Key, UserId and FileType.
		try {
			if (fileType == ChatFileType.CHAT_TEXT.value) {
				params.put("Content", item.getContent());
			} else if (fileType == ChatFileType.CHAT_SOUND.value) {
				params.put("Duration", String.valueOf(item.getDuration()));
				params.put("file1",new File(item.getPath()));
				
			} else if (fileType == ChatFileType.CHAT_PHOTO.value ||
					fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
				params.put("Lenflag", "1");
				params.put("file1",new File(item.getPath()));
				
			} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
				params.put("Lenflag", "1");
				params.put("file1",new File(item.getPath()));
				params.put("VideoThumb",new File(item.getSmallImage()));
				params.put("Duration", String.valueOf(item.getDuration()));
				
			} else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
				params.put("Lenflag", "1");
				params.put("file1",new File(item.getPath()));
				params.put("Duration", String.valueOf(item.getDuration()));
				params.put("VideoThumb",new File(item.getSmallImage()));
			}
		} catch (FileNotFoundException e) {
			// A missing file ends the send before any request is made: the row is marked FAIL, or
			// a pending forward is reported as failed.
			e.printStackTrace();
			if (forwardChatItem == null) {
				item.setSendType(ChatState.FAIL.value);
				updateChatItem(item);
			} else {
				forwardSuccess(false);
			}
			return;
		}
		
		IhimeeClient.post(this, BaseURL.CHAT_ADD_DATA, params, new RequestInterface() {
        	
            @Override
        	public void onSuccess(final int statusCode, final JSONObject jsonObject) {
        		super.onSuccess(statusCode, jsonObject);
        		// Both send paths end in addChatItemSuccess, which checks the response and updates
        		// the cache.
        		addChatItemSuccess(item, jsonObject);
        	}
        	
				@Override
				public void onFailure(String errorResponse) {
					super.onFailure(errorResponse);
					// A network failure is handled the same way as a missing file.
					if (forwardChatItem == null) {
						item.setSendType(ChatState.FAIL.value);
						updateChatItem(item);
					} else {
						forwardSuccess(false);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();

				}
			});
	}

	// 转发
	private void requestForwardChatItem(final ChatItem item) {
		// A forward sends only the server chat id of the message, not its content or files.
		String userId =  friendItem.getUserId().replaceAll("-", ",");
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("UserId", userId);
		params.put("id", item.getChatID());
		IhimeeClient.post(this, BaseURL.CHAT_FORWARD_DATA, params, new RequestInterface() {
					
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						// The forward response goes through the same handler as a send;
						// forwardChatItem is non-null here, so the shown row is left as it is.
						addChatItemSuccess(item, jsonObject);
					}
					
					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						if (forwardChatItem == null) {
							item.setSendType(ChatState.FAIL.value);
							updateChatItem(item);
						} else {
							forwardSuccess(false);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}
				});
	}

	// 添加数据库
	private void addChatItemSuccess(ChatItem item, JSONObject jsonObject) {
		// The send event is reported before the response is checked.
		this.releaseSuccess(this, item.getFileType());
		Helper.log("jsonObject: " + jsonObject.toString());
		BaseList<AddChatItem> tempList = ChatParse.parseAddChat(jsonObject);
		if (ParseJSON.baseModel(this, tempList)) {
			int mChatId = item.getChatID();
			ArrayList<AddChatItem> itemList = tempList.getList();
			if (itemList.size() > 0) {
				// Group send (not a forward): the shown row keeps its local id and only its state
				// becomes SUCCESS.
				if (group && forwardChatItem == null) {
					int updateNum = updateChatState(mChatId, mChatId,
							ChatState.SUCCESS.value);
					Helper.log("group update: " + item.getReceiverID()
							+ " oldChatId:" + mChatId + "," + updateNum);
				} else if (forwardChatItem == null) {
					// One-to-one send: the first returned ChatId replaces the local placeholder id
					// in both the list and the cache.
					AddChatItem chatItem = itemList.get(0);
					int updateNum = updateChatState(mChatId, chatItem.getChatId(),
							ChatState.SUCCESS.value);
					Helper.log("update: " + item.getReceiverID()
							+ " oldChatId:" + mChatId + "," + updateNum);
				}
			}
			// 保存数据到数据库
			String receiverID = item.getReceiverID();
			String tempSendId = item.getSenderID();
			// For group sends and forwards, each returned receiver gets its own cache row.
			// addGroupSend changes this same item object, so sender, receiver and id are saved
			// before the loop and restored after it.
			StringBuilder groupChatId = new StringBuilder();
			for (int i = 0; i < itemList.size(); i++) { 
				AddChatItem chatItem = itemList.get(i);
				if (group || forwardChatItem != null) {
					item.setSenderID(getPerson().getId());
					addGroupSend(item, chatItem.getUserId(),
							chatItem.getChatId());
					groupChatId.append(chatItem.getChatId()).append(",");
				}
			}
			if (itemList.size() > 1) {
				// With several returned items, the trailing comma is dropped, e.g. "12,13,"
				// becomes "12,13".
				groupChatId.deleteCharAt(groupChatId.length() - 1);
			}
			
			item.setSenderID(tempSendId);
			if (group || forwardChatItem != null) {
				item.setReceiverID(receiverID);
				item.setChatID(mChatId);
				// Maps the shown row's local id to the joined server ids, so recallChatItem in
				// group mode can recall every copy.
				groupIDList.put(mChatId, groupChatId.toString());
			}
			if (forwardChatItem == null) {
				// A forward does not scroll the list; it only restores friendItem and shows a
				// toast.
				refreshAndScrollBottom();
			} else {
				forwardSuccess(true);
			}
		} else {
			if (forwardChatItem == null) {
				// A response that baseModel rejects is handled like a failed request.
				item.setSendType(ChatState.FAIL.value);
				updateChatItem(item);
			} else {
				forwardSuccess(false);
			}
			
		}
	}

    //撤回
    private void recallChatItem(final ChatItem mItem) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        StringBuilder sb = new StringBuilder();
        // In group mode the shown row carries only a local id, so the joined server ids stored in
        // groupIDList are sent instead.
        if (group) {
            String groupRecallId = groupIDList.get(mItem.getChatID());
            sb.append(groupRecallId);
        } else {
            sb.append(mItem.getChatID());
        }
        params.put("ChatID",sb.toString());
        IhimeeClient.post(this, BaseURL.CHAT_RECALL_MESSAGE, params, new RequestInterface() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                // Only success is handled; a failed recall gives the user no feedback.
                recallChatItemSuccess(mItem, jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    private void recallChatItemSuccess(ChatItem mItem, JSONObject jsonObject) {
        BaseModel baseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(this,baseModel)) {
            JSONArray resultArray = jsonObject.optJSONArray("Result");
            if ( resultArray!= null) {
                int length = resultArray.length();
                // The item turns into a recall notice whose text depends on whether the current
                // user sent it.
                mItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
                if (mItem.getSenderID().equals(getPerson().getId())) {
                    mItem.setContent(getString(R.string.recall_self_str));
                } else {
                    mItem.setContent(String.format(getString(R.string.recall_str),friendItem.getUserName()));
                }
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = resultArray.optJSONObject(i);
                    if (jsonObj == null) {
                        // Stops at the first entry that is not an object; the list is then not
                        // refreshed for that response.
                        return;
                    }
                    int chatId = jsonObj.optInt("ChatId");
                    Helper.log("chatItem: " + chatId);
                    chatCache.updateFileTypeRecall(chatId, mItem.getFileType(),mItem.getContent());
                }
                mAdapter.notifyDataSetChanged();
                if (group) {
                    // In group mode the shown row still has its local id, which is not among the
                    // returned ids, so it is updated separately.
                    chatCache.updateFileTypeRecall(mItem.getChatID(), mItem.getFileType(), mItem.getContent());
                }
            }
        }
    }

    private void releaseSuccess(Context context, int fileType) {
		// Maps the file type to an event label; the homework-image type and any unknown type fall
		// back to "TEXT".
		String fileTypeStr = "TEXT";
		if (fileType == ChatFileType.CHAT_SOUND.value) {
			fileTypeStr = "VOICE";
		} else if (fileType == ChatFileType.CHAT_PHOTO.value) {
			fileTypeStr = "PICTURE";
		} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
			fileTypeStr = "VIDEO";
		} else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
			fileTypeStr = "VOICE_PICTURE";
		}
		UMengHelper.teacherTalk(context,  fileTypeStr);
	}

	// 添加本地记录，并且显示到UI
	private ChatItem addLocalData(int type, int duration, String filePath,
			String content) {
		// Types without a preview image pass an empty preview path.
		return addLocalData(type, duration, filePath, content, "");
	}

	// 添加本地记录，并且显示到UI
	 private ChatItem addLocalData(int type, int duration,
			String filePath, String content, String priviewPath) {
		groupSuccess = true;
		// 添加本地记录
		ChatItem chatItem = new ChatItem();
		// The placeholder id comes from getLocalMinChatId. forwardResult treats an id below 1 as
		// never stored on the server and resends the content instead of forwarding by id.
		chatItem.setChatID(chatCache.getLocalMinChatId());
		chatItem.setSenderID(getPerson().getId());
		chatItem.setReceiverID(friendItem.getUserId());
		chatItem.setDate(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		chatItem.setFileType(type);
		// Starts in PROGRESS; onBackPressed looks for rows in this state to warn about unsent
		// messages.
		chatItem.setSendType(ChatState.PROGRESS.value);
		// Sets the time-separator flag and may move lastChatTime forward.
		initTimeShow(chatItem);

		if (type == ChatFileType.CHAT_TEXT.value) {
			chatItem.setContent(content);
		} else if (type == ChatFileType.CHAT_SOUND.value) {
			chatItem.setPath(filePath);
			chatItem.setDuration(duration);
			chatItem.setContent(content);
		} else if (type == ChatFileType.CHAT_PHOTO.value ||
				type == ChatFileType.CHAT_IMAGE_TASK.value) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image size into options; no bitmap is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			chatItem.setImageWidth(options.outWidth);
			chatItem.setImageHeight(options.outHeight);
			chatItem.setPath(filePath);
			// A photo uses the same file as its thumbnail.
			chatItem.setSmallImage(filePath);
			chatItem.setContent(content);
		} else if (type == ChatFileType.CHAT_VIDEO.value) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Video and image-voice take their size from the preview image, not from the main
			// file.
			BitmapFactory.decodeFile(priviewPath, options);
			chatItem.setImageWidth(options.outWidth);
			chatItem.setImageHeight(options.outHeight);
			chatItem.setSmallImage(priviewPath);
			chatItem.setPath(filePath);
			chatItem.setDuration(duration);
			chatItem.setContent(content);
		} else if (type == ChatFileType.CHAT_SOUND_IMAGE.value) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(priviewPath, options);
			chatItem.setImageWidth(options.outWidth);
			chatItem.setImageHeight(options.outHeight);
			chatItem.setSmallImage(priviewPath);
			chatItem.setPath(filePath);
			chatItem.setDuration(duration);
			chatItem.setContent(content);
		}
		// The row is stored, appended and scrolled into view before the upload starts, so the user
		// sees it at once with its progress state.
		chatCache.insertChatItem(chatItem);
		mChatList.add(chatItem);
		refreshAndScrollBottom();
		return chatItem;
	}

	// 添加群发本地记录
	private void addGroupSend(ChatItem mChatItem, String receiverID, int chatId) {
		// Changes the caller's item in place, including setting it to SUCCESS; addChatItemSuccess
		// restores sender, receiver and id afterwards.
		mChatItem.setReceiverID(receiverID);
		mChatItem.setSendType(ChatState.SUCCESS.value);
		mChatItem.setChatID(chatId);
		System.out.println("addGroupSend chatId:" + chatId + " , receiver:"
				+ receiverID + ", send:" + mChatItem.getSenderID());
		chatCache.insertChatItem(mChatItem);
	}

	// 更新本地发送状态
	int updateChatState(int oldChatId, int chatId, int state) {
		// 查询当前对象的位置
		int itemPosition = -1;
		// Finds the first row with the old id. The cache is updated even when no row matches, and
		// its count is returned.
		for (int i = 0; i < mChatList.size(); i++) {
			if (mChatList.get(i).getChatID() == oldChatId) {
				itemPosition = i;
				break;
			}
		}
		Helper.log("updateChatState_ " + itemPosition);
		if (itemPosition != -1) {
			ChatItem chatItem = mChatList.get(itemPosition);
			chatItem.setChatID(chatId);
			chatItem.setSendType(state);
		}
		return chatCache.updateChatItemState(oldChatId,
				chatId, state);
	}

	// 判断是否需要语音自动播放
	private boolean canAutoPlay(ChatItem item) {
		// Only unread incoming voice messages take part in auto-play; the user's own clips and
		// clips already heard never chain.
		return (item.isUnRead()
				&& item.getFileType() == ChatFileType.CHAT_SOUND.value && !item
				.getSenderID().equals(getPerson().getId()));
	}

	private ChatItemView.ChatCallBack chatCallBack = new ChatItemView.ChatCallBack() {

		@Override
		public void onClickUnSendView(ChatItem item) {
			// Tapping the unsent marker offers a resend through a confirm dialog.
			afreshSend(item);
		}

		@Override
		public void onPhotoDLSuccess(ChatItem item) {
			// Writes the item back to the cache after its image has downloaded, so the stored row
			// matches the item shown.
			chatCache.updateChatItem(item);
		}

		@Override
		public void onAvatorClick(ChatItem item) {

		}

		@Override
		public void onClickView(ChatItemView view,int position, ChatItem item) {
			// Taps on text and recall rows fall through and do nothing.
			int fileType = item.getFileType();
			if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
				onClickPhoto(item);
			} else if (fileType == ChatFileType.CHAT_SOUND.value) {
				onClickVoice(view, position, item);
			} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
				onClickVideo(item);
			} else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
				onClickSoundImage(item);
			}
		}

		@Override
		public void onLongClickView(ChatItem item) {
			// Long press picks a menu by type. Recall notices get none; photo, voice, homework and
			// image-voice rows share the sound menu.
			int fileType = item.getFileType();
			if (fileType == ChatFileType.CHAT_TEXT.value) {
				showEditTextDialog(item);
			} else if (fileType == ChatFileType.CHAT_VIDEO.value) {
				showEditVideoDialog(item);
			} else if (fileType == ChatFileType.RECALL_MESSAGE.value) {
				//不可复制
			} else {
				showEditSoundDialog(item);
			}
		}

		@Override
		public void onImageVoiceIconClick(ChatItemView view, int position,
				ChatItem item) {
			onClickVoice(view, position, item);
		}
	};

	private void onClickSoundImage(ChatItem item) {
		if (TextUtils.isEmpty(item.getPath())) {
			Helper.toast(this, getString(R.string.file_not_exist));
		} else {
			startImageVoic(item);
		}
	}

	private void onClickVideo(ChatItem item) {
		if (TextUtils.isEmpty(item.getPath())) {
			Helper.toast(this, getString(R.string.video_path_null));
		} else {
			playVideo(item);
		}
	}

	private void onClickPhoto(ChatItem mItem) {
		// Builds a gallery from every photo and homework row in list order and opens it at the
		// tapped image. Example: [photo A, text, photo B] and a tap on B gives position 1. When
		// several rows share a path, the last match wins.
		ArrayList<BaseImage> imageList = new ArrayList<BaseImage>(1);
		int currentPosition = 0;
		int sumItemSize = 0;
		for (int i = 0; i < mChatList.size(); i++) {
			ChatItem item = mChatList.get(i);
			if (item.getFileType() == ChatFileType.CHAT_PHOTO.value || item.getFileType() == ChatFileType.CHAT_IMAGE_TASK.value) {
				BaseImage image = new BaseImage();
				image.setBigImage(item.getPath());
				image.setSmallImage(item.getSmallImage());
				imageList.add(image);
				if (item.getPath().equals(mItem.getPath())) {
					currentPosition = sumItemSize;
				}
				sumItemSize++;
			}
		}
		Intent intent = new Intent(this, ChatBrowseActivity.class);
		intent.putParcelableArrayListExtra("PhotoList", imageList);
		intent.putExtra("position", currentPosition);
		startActivity(intent);
	}

	private void onClickVoice(ChatItemView itemView, int position,
			ChatItem item) {
		Helper.log("---------play position: " + position +" autoPlay: "+ canAutoPlay(item)
				+ " -getChatID " + item.getChatID() +" -----");
		// An unread incoming clip starts the chain and is marked read in memory and in the cache;
		// any other clip turns the chain off.
		if (canAutoPlay(item)) {
			currentPlayPosition = position;
			item.setUnRead(false);
			if (itemView != null) {
				itemView.hideUnRead();
			}
			chatCache.updateChatVoiceUnRead(item.getChatID(), false);
		} else {
			currentPlayPosition = -1;
		}
		// The speaker mode follows MusicService.headsetState before each clip.
		audioUtil.setSpeakerphoneMode(MusicService.headsetState);
		// Sent before playback starts; MUSIC_TEMP_PLAY_FINISH is sent when the work started here
		// is done.
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		playManager.playAudio(itemView, item.getPath());
	}

	private void playVideo(ChatItem item) {
		stopAutioPlay();
		Bundle extras = new Bundle();
		// A copy saved by downVideo under the hashed path is preferred; otherwise the original
		// path is passed on.
		String localPath = getVideoPath(item.getPath());
		File file = new File(localPath);
		if (file.exists()) {
			extras.putString("VideoPath", localPath);
		} else {
			extras.putString("VideoPath", item.getPath());
		}
		extras.putString("videoTitle", "");
		// Opened with PLAY_VIDEO, whose result only sends MUSIC_TEMP_PLAY_FINISH.
		IntentUtil.start_activity(this, VideoPlayActivity.class, PLAY_VIDEO,
				extras);
	}

	private void stopAutioPlay() {
		// Sends MUSIC_TEMP_PLAY as well as stopping playback, so callers that start recording or
		// open other screens pair it with MUSIC_TEMP_PLAY_FINISH later.
		sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		playManager.stopPlayAudio();
	}

	// 更新ListView对象
	private void updateChatItem(ChatItem chatItem) {
		// 查询当前对象的位置
		int itemPosition = -1;
		for (int i = 0; i < mChatList.size(); i++) {
			// Matches on getId, not on the chat id, so the match still holds after the chat id
			// changes. The list and cache are updated only when a row matches.
			if (mChatList.get(i).getId() == chatItem.getId()) {
				itemPosition = i;
				break;
			}
		}
		if (itemPosition != -1) {
			mChatList.set(itemPosition, chatItem);
			chatCache.updateChatItem(chatItem);
			refreshList();
		}
	}

	// 刷新列表
	private void refreshList() {
		mAdapter.notifyDataSetChanged();
	}

	// 刷新列表
	private void refreshAndScrollBottom() {
		mAdapter.notifyDataSetChanged();
		// Selecting the index equal to the size scrolls to the last row.
		listView.setSelection(mChatList.size());
	}

	// 显示编辑文字内容
	private void showEditTextDialog(final ChatItem mChatItem) {
		// From the handlers below: entry 0 copies, 1 forwards, 2 deletes this message, and 3
		// clears the whole conversation.
		final String[] items = getResources().getStringArray(
				R.array.message_txt_edit);
		final List<String> itemList = new ArrayList<String>();
		itemList.addAll(Arrays.asList(items));
		String recall = getResources().getString(R.string.recall);
		if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
			// Recall is inserted at index 2, which shifts later entries. That is why the click
			// handler compares strings rather than positions.
			itemList.add(2, recall);
		}
		DialogUtil.showListDialog(this, null, itemList, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemList.get(position).equals(items[0])) {
					Helper.copyTextToClipboard(ChatActivity.this,
							mChatItem.getContent());
				} else if (itemList.get(position).equals(items[1])) {
					startForward(mChatItem);
				} else if (itemList.get(position).equals(items[2])) {
					// Deletes from the cache first, then from the shown list.
					chatCache.deleteChatItem(mChatItem, friendItem.getUserId());
					mChatList.remove(mChatItem);
					refreshList();
				} else if (itemList.get(position).equals(items[3])) {
					// Clearing runs in DelAsyncTask so the cache delete stays off the main thread.
					new DelAsyncTask().execute();
				} else if (itemList.get(position).equals(recall)) {
					recallChatItem(mChatItem);
				}
			}
			
		});
	}

	// 视频
	private void showEditVideoDialog(final ChatItem mChatItem) {
		// From the handlers below: entry 0 forwards, 1 deletes this message, and 2 clears the
		// conversation.
		final String[] items = getResources().getStringArray(
				R.array.message_video_edit);
		final List<String> itemList = new ArrayList<String>();
		itemList.addAll(Arrays.asList(items));
		String saveLocal = getResources().getString(R.string.save_video_local);
		String recall = getResources().getString(R.string.recall);
		// Saving to local storage is offered only for paths that start with http: or https:.
		if (mChatItem.getPath().startsWith("http:") || mChatItem.getPath().startsWith("https:")) {
			itemList.add(saveLocal);
		}
		if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            // Recall goes at index 1 in this menu, so again only string comparison selects the
            // action.
            itemList.add(1, recall);
        }

		DialogUtil.showListDialog(this, null, itemList, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemList.get(position).equals(items[0])) {
					startForward(mChatItem);
				} else if (itemList.get(position).equals(items[1])) {
					chatCache.deleteChatItem(mChatItem, friendItem.getUserId());
					mChatList.remove(mChatItem);
					refreshList();
				} else if (itemList.get(position).equals(items[2])) {
					new DelAsyncTask().execute();
				} else if (itemList.get(position).equals(recall)) {
                    recallChatItem(mChatItem);
                } else if (itemList.get(position).equals(saveLocal)) {
					downVideo(mChatItem);
				}
			}
		});
	}

	//图片， 语音
	private void showEditSoundDialog(final ChatItem mChatItem) {
		// Reuses the video menu array without the save option: forward, delete this message, clear
		// the conversation, and recall if allowed.
		final String[] items = getResources().getStringArray(
				R.array.message_video_edit);
		final List<String> itemList = new ArrayList<String>();
		itemList.addAll(Arrays.asList(items));
        String recall = getResources().getString(R.string.recall);
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(1, recall);
        }

		DialogUtil.showListDialog(this, null, itemList, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemList.get(position).equals(items[0])) {
					startForward(mChatItem);
				} else if (itemList.get(position).equals(items[1])) {
					chatCache.deleteChatItem(mChatItem, friendItem.getUserId());
					mChatList.remove(mChatItem);
					refreshList();
				} else if (itemList.get(position).equals(items[2])) {
					new DelAsyncTask().execute();
				} else if (itemList.get(position).equals(recall)) {
                    recallChatItem(mChatItem);
                }

			}

		});
	}

	//是否能撤回
	private boolean canRecall(String senderID, int chatState) {
		// Requires a message sent by the current user that reached SUCCESS and the CAN_RECALL
		// flag. With CAN_RECALL false as declared, this returns false for every input.
		if (senderID.equals(getPerson().getId()) && chatState == ChatState.SUCCESS.value) {
			if (CAN_RECALL) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Single switch for the recall menu entry, checked in canRecall.
	 */
	private final boolean CAN_RECALL = false;

	private void startForward(ChatItem chatItem) {
		// Kept until forwardSuccess clears it. The picker gets the FORWARD flag and replies
		// through FORWARD_RESULT.
		forwardChatItem = chatItem;
		Bundle bundle = new Bundle();
		bundle.putBoolean("FORWARD", true);
		IntentUtil.start_activity(this, ChatLinkGroupActivity.class,
				FORWARD_RESULT, bundle);
	}

	// 转发结果
	private void forwardResult(Intent data) {
		LinkItem mLinkItem = data.getParcelableExtra("ForwardItem");
		if (forwardChatItem != null && mLinkItem != null) {
			// The request methods read friendItem for the receiver, so its user id is swapped to
			// the target and the old id kept in tempFriendId. Every forward outcome path ends in
			// forwardSuccess, which restores it.
			tempFriendId = friendItem.getUserId();
			// An id below 1 means the message only has a local placeholder id, so its content is
			// uploaded again instead of forwarding by id.
			if (forwardChatItem.getChatID() < 1) {
				friendItem.setUserId(mLinkItem.getUserId());
				requestAddChatItem(forwardChatItem);
			} else {
				friendItem.setUserId(mLinkItem.getUserId());
				requestForwardChatItem(forwardChatItem);
			}
		}
	}

	private void forwardSuccess(boolean success) {
		// Restores the conversation's own user id and ends forward mode before the result toast.
		friendItem.setUserId(tempFriendId);
		tempFriendId = null;
		forwardChatItem = null;
		if (success) {
			Helper.toast(this, "已转发");
		} else {
			Helper.toast(this, "转发失败");
		}
	}

	/*
	 * 重新发送
	 */

	private void afreshSend(final ChatItem item) {
		DialogUtil.showSimpleDialog(this, getString(R.string.jx_chat_send_again), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The date is refreshed and the state set back to PROGRESS in the cache
						// before the same item, with its local id, is uploaded again.
						item.setDate(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
						item.setSendType(ChatState.PROGRESS.value);
						chatCache.updateChatItem(item);
						refreshList();
						requestAddChatItem(item);
					}
				});
	}

	private void seleteFile(int selectType) {
		Intent intent = new Intent();
		// The image picker allows up to 20 images; any other code opens the video picker.
		if (selectType == SELECT_PICTURE || selectType == SELECT_PICTURE_HOMEWORK) {
			intent.putExtra("select_type", SelectType.IMAGE.value);
			intent.putExtra("MaxNumber", 20);
		} else {
			intent.putExtra("select_type", SelectType.VIDEO.value);
		}
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, selectType);
	}

	private void selectFileResult(int requestCode, Intent data) {
		if (requestCode == SELECT_PICTURE ||
				requestCode == SELECT_PICTURE_HOMEWORK) {
			// Each selected image becomes its own message, with its own placeholder and request.
			ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
			fileType = ChatFileType.CHAT_PHOTO.value;
			if (requestCode == SELECT_PICTURE_HOMEWORK) {
				fileType = ChatFileType.CHAT_IMAGE_TASK.value;
			}
			for (FileItem mFileItem : mFileList) {
				startPhotoProcess(fileType, mFileItem.getPath());
			}
		} else if (requestCode == SELECT_VIDEO) {
			FileItem videoFile = data
					.getParcelableExtra("select_video");
			// The picker's thumbnail is used as the preview image and uploaded as VideoThumb.
			ChatItem tempItem =  addLocalData(ChatFileType.CHAT_VIDEO.value,
					videoFile.getDuration(), videoFile.getPath(),
					getString(R.string.jx_chat_video),
					videoFile.getThumbnailPath());
			requestAddChatItem(tempItem);
		}
	}

	/*
	 * 图片语音
	 */

	private void startImageVoic(ChatItem item) {
		Bundle extras = new Bundle();
		extras.putString("image_path", item.getSmallImage());
		extras.putString("audio_path", item.getPath());
		extras.putInt("audio_duration", item.getDuration());
		// Opens the image-voice screen in preview mode; playback here is stopped first.
		extras.putInt("fun_type", ChatImageVoiceActivity.FUN_TYPE_PREVIEW);

		stopAutioPlay();
		IntentUtil.start_activity(this, ChatImageVoiceActivity.class,
				SELECT_IAMGE_VOICE, extras);
	}

	private void seleteImageVoice() {
		// 停止语音播放
		stopAutioPlay();
		// Opened without extras to record a new image-voice message; the result comes back through
		// SELECT_IAMGE_VOICE.
		Intent intent = new Intent();
		intent.setClass(this, ChatImageVoiceActivity.class);
		startActivityForResult(intent, SELECT_IAMGE_VOICE);
	}

	private void selectImageVoiceResult(Intent data) {
		String imagePath = data.getStringExtra("image_path");
		String recordPath = data.getStringExtra("audio_path");
		int recordDuration = data.getIntExtra(
				"audio_duration", 0);
		// The image is scaled into a temp file; that copy is shown and uploaded as VideoThumb, and
		// the recording as file1.
		String tempPath = Helper.getTempImagePath();
		ScalePhoto.scalePhoto(imagePath, tempPath);
		ChatItem tempItem =  addLocalData(ChatFileType.CHAT_SOUND_IMAGE.value,
				recordDuration, recordPath, getString(R.string.jx_chat_image_voice), tempPath);
		requestAddChatItem(tempItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker and forward results act only on RESULT_OK. The image-voice and video screens
		// always send MUSIC_TEMP_PLAY_FINISH, pairing with the MUSIC_TEMP_PLAY sent by
		// stopAutioPlay before they opened.
		switch (requestCode) {
		case SELECT_PICTURE:
		case SELECT_VIDEO:
		case SELECT_PICTURE_HOMEWORK:
			if (resultCode == Activity.RESULT_OK) {
				selectFileResult(requestCode, data);
			}
			break;
		case FORWARD_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				forwardResult(data);
			}
			break;
		case SELECT_IAMGE_VOICE:
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			if (resultCode == Activity.RESULT_OK) {
				selectImageVoiceResult(data);
			}
			break;
		case PLAY_VIDEO:
			sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			break;
		default:
			break;
		}
	}

	// 处理照片获取
	private void startPhotoProcess(int fileType, String photoPathStr) {
		// 压缩图片
		String imagePath = Helper.getTempImagePath();
		// The scaled copy in a temp path, not the original file, is shown and uploaded.
		ScalePhoto.scalePhoto(photoPathStr, imagePath);
		ChatItem tempItem = addLocalData(fileType, 0, imagePath, getString(R.string.jx_chat_image));
		requestAddChatItem(tempItem);
	}

	// AsyncTask更新聊天记录
	private class ChatListSuccessTask extends
			AsyncTask<Integer, Integer, BaseList<ChatItem>> {

		/**
		 * Hides the outer mChatList; inside this task the name means the server's parsed list.
		 */
		BaseList<ChatItem> mChatList;

		public ChatListSuccessTask(BaseList<ChatItem> mChatList) {
			this.mChatList = mChatList;
		}

		// 倒序处理
		@Override
		protected BaseList<ChatItem> doInBackground(Integer... params) {
			ArrayList<ChatItem> itemList = mChatList.getList();
			ArrayList<ChatItem> recallList = new ArrayList<ChatItem>();
			// lastId is taken from the response's last element before recall notices are removed,
			// so a notice can advance it too.
			int lastId = -1;
			if (itemList.size() > 0) {
				lastId = itemList.get(itemList.size() - 1).getChatID();
			} 
			// Walks backwards so remove(i) never shifts an element not yet visited.
			for (int i = itemList.size() - 1; i >= 0; i--) {
				ChatItem recallItem = itemList.get(i);
				if (recallItem.getFileType() == ChatFileType.RECALL_MESSAGE.value) {
					recallList.add(recallItem);
					itemList.remove(i); 
				}
			}
			// 设置日期
			for (ChatItem chatItem : itemList) {
				initTimeShow(chatItem);
			}
			
			// Rewrites targets that are in the same batch as their recall notice, before they are
			// inserted. Example: [10 text, 11 recalls 10] stores 10 as a recall notice, and lastId
			// becomes 11.
			for (ChatItem recallItem : recallList) {
				for (int i = itemList.size() -1; i >= 0; i--) {
					ChatItem tempItem = itemList.get(i);
					if (tempItem.getChatID() == recallItem.getRecallChatID()) {
						tempItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
						if (tempItem.getSenderID().equals(getPerson().getId())) {
							tempItem.setContent(getString(R.string.recall_self_str));
						} else {
							tempItem.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
						}
					}
				}
			}
			if (itemList.size() > 0) {
				chatCache.insertChatList(itemList);
			}
			
			if (recallList.size() > 0) {
				for (ChatItem recallItem : recallList) {
					// Targets already stored in the cache are rewritten there; a target inserted
					// just above is found and updated again.
					ChatItem tempItem = chatCache.getChatItemById(recallItem.getRecallChatID());
					Helper.log("tempLast for :" + recallItem.getRecallChatID() + " tempItem:" + tempItem);
					if (tempItem != null) {
						tempItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
						if (tempItem.getSenderID().equals(getPerson().getId())) {
							tempItem.setContent(getString(R.string.recall_self_str));
						} else {
							tempItem.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
						}
						chatCache.updateChatItem(tempItem);
					}
				}
			}
			
			// The cached sync point is advanced only for a positive id; an empty response leaves
			// it at -1 and skips this.
			if (lastId > 0) {
				int tempLastId = chatCache.updateLastId(friendItem.getUserId(), lastId);
				Helper.log("tempLast size:" + recallList.size() + " recallItemID:" + tempLastId);
			}
			
			

			return mChatList;
		}

		@Override
		protected void onPostExecute(BaseList<ChatItem> result) {
			Helper.log("AsyncTaskA onPostExecute listView "
					+ String.valueOf(listView));
			// Runs on the main thread: the spinner is stopped and, unless the activity is
			// finishing, page 1 is reloaded from the cache so the new rows appear.
			refreshLayout.setRefreshing(false);
			if (!isFinishing()) {
				loadFirstPageData();
			}
		}
	}

	// 设置时间显示
	private void initTimeShow(ChatItem chatItem) {
		// A separator is shown for the first item or when isInRuleTime rejects the gap.
		// lastChatTime moves only when a separator is shown, so each message in a close run is
		// compared with the run's first time.
		if (TextUtils.isEmpty(lastChatTime)) {
			lastChatTime = chatItem.getDate();
			chatItem.setTimeShow(true);
		} else {
			if (DateFormat
					.isInRuleTime(chatItem.getDate(), lastChatTime)) {
				chatItem.setTimeShow(false);
			} else {
				lastChatTime = chatItem.getDate();
				chatItem.setTimeShow(true);
			}
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Registered with NoticeManageCenter, not the system; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("norvetra.action.PUSH_MESSAGE");
		NoticeManageCenter.getInstance()
				.registerReceiver(mNoticeReceiver, filter);
	}

	// 广播接收者
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			if (intent.getAction().equals(
					"norvetra.action.PUSH_MESSAGE")) {
				int messageType = intent.getIntExtra(
						"function_type", -1);
				// Only function type 3 is handled; its extra is parsed as JSON.
				if (3 == messageType) {
					String json = intent.getStringExtra("extra_extra");
					try {
						// The whole JSON text is lowercased, keys included, so the key read is
						// "userid" and the id is compared ignoring case.
						JSONObject datas = new JSONObject(
								json.toLowerCase(Locale.ENGLISH));
						String userId = datas.optString("userid", "");
						if (userId.equalsIgnoreCase(friendItem.getUserId())) {
							// A notice for this friend triggers the same incremental fetch as on
							// open.
							requestChatList();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private void unSendMessage(final ArrayList<ChatItem> itemList) {
		DialogUtil.showSureDialog(this,
				getString(R.string.jx_unsend_message), new DialogUtil.AlertDialogListener() {

					@Override
					public void onSureClick() {
						// On confirm every pending row is marked FAIL, so it later shows as failed
						// rather than in progress, and the activity closes; cancelling keeps it
						// open.
						chatCache.updateChatItemState(itemList,
								ChatState.FAIL.value);
						finishActivity();
					}
					
					@Override
					public void onClearClick() {
						
					}
				});
	}

	private void finishActivity() {
		Intent intent = new Intent();
		// The caller receives whether anything was sent and which friend the conversation was
		// with.
		intent.putExtra("GroupSuccess", groupSuccess);
		intent.putExtra("friendId", friendItem.getUserId());
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}

	// 返回的时候，判断是否有未发送的消息
	@Override
	public void onBackPressed() {
		// The first back press closes an open function panel; otherwise rows still in PROGRESS for
		// this conversation trigger the unsent warning.
		Helper.hideInputMethod(this);
		if (commentLayout.isShowFunctionView()) {
			commentLayout.hideFunctionView();
		} else {
			ArrayList<ChatItem> itemList = chatCache
					.queryPrgressChatItem(getPerson().getId(),
							friendItem.getUserId(), ChatState.PROGRESS.value);
			if (itemList != null && itemList.size() > 0) {
				unSendMessage(itemList);
			} else {
				finishActivity();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Requests tied to this activity are cancelled first. Group mode removes this
		// conversation's rows from the cache, and the cache is closed only after its last use
		// here.
		IhimeeClient.cancel(this);
		if (group) {
			chatCache.deleteChatItem(getPerson().getId(),
					friendItem.getUserId());
		}
		// 释放语音
		playManager.stopPlayAudio();
		chatCache.close();
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		Helper.hideInputMethod(this);
		super.onDestroy();
	}
	
	/**
	 * 注册距离感应监听
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The proximity listener runs only while resumed; onPause removes it, stops playback and
		// resets the audio mode.
		mSensorManager.registerListener(mSensorEventListener, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(mSensorEventListener);
		stopAutioPlay();
		audioUtil.defaultAudioMode();
	}
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Dialog mShadeDialog;

	private void initSensor() {
		// The guard stops repeated calls from creating the dialog and sensor twice. The shade is a
		// dialog that only holds an empty view.
		if (mShadeDialog == null) {
			mShadeDialog = new Dialog(this, R.style.myDialog);
			mShadeDialog.setCanceledOnTouchOutside(false);
			mShadeDialog.setContentView(new View(this));
			// 初始化感应监听
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
	}
	
	SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// With MusicService.headsetState false, speaker mode is always set off. Otherwise a
			// far reading (at or above the sensor's maximum range) turns it on and hides the
			// shade.
			if (!MusicService.headsetState) {
				audioUtil.setSpeakerphoneMode(false);
			} else {
				float range = event.values[0];
				if (range >= mSensor.getMaximumRange()) {
					audioUtil.setSpeakerphoneMode(true);
					if (mShadeDialog.isShowing()) {
						mShadeDialog.dismiss();
					}
				} else {
					// A near reading during playback switches speaker mode off and shows the
					// shade, once, while the shade is not already showing.
					if (playManager.isPlaying()) {
						if (!mShadeDialog.isShowing()) {
							audioUtil.setSpeakerphoneMode(false);
							mShadeDialog.show();
						}
					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are taken over only while a clip plays and change the level through
		// audioUtil; all other keys get the default handling.
		boolean overwrite = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && playManager.isPlaying()) {
			// 减低音量
			audioUtil.adJustLower();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& playManager.isPlaying()) {
			// 调高音量
			audioUtil.adJustRaise();
		} else {
			overwrite = super.onKeyDown(keyCode, event);
		}
		return overwrite;
	}

	// 视频下载进度框
	private void showDialogView(String title, final String url) {
		// The first call creates and shows the dialog, with a cancel that also cancels this URL's
		// download. Later calls only change the title while it is showing.
		if (mVideoDialog == null) {
			mVideoDialog = new CustomProgressDialog(ChatActivity.this,
					R.style.myDialog);
			mVideoDialog.setCanceledOnTouchOutside(false);
			mVideoDialog.setTitle(title);
			mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Helper.log("onProgress onCancel");
					INorvetraDownload.getInstance().cancel(url);
					removeDialog();
				}
			});
			mVideoDialog.show();
		} else {
			if (mVideoDialog.isShowing()) {
				mVideoDialog.setTitle(title);
			}
		}
	}

	private void removeDialog() {
		if (mVideoDialog != null) {
			mVideoDialog.dismiss();
			mVideoDialog = null;
		}
	}
	
	private String getVideoPath(String url) {
		StringBuilder sb = new StringBuilder(BasePath.RESOURCE_PATH);
		// The name is built from the URL's hashCode, which can be negative, e.g.
		// "VIDEO-12345.mp4"; playVideo builds the same path to find the saved copy.
		sb.append("VIDEO").append(url.hashCode()).append(".mp4");
		return sb.toString();
	}
	
	private void downVideo(final ChatItem mChatItem) {
		String localPath = getVideoPath(mChatItem.getPath());
		File file = new File(localPath);
		// An existing copy is not downloaded again; its location is shown instead.
		if (file.exists()) {
			Helper.toast(this, getString(R.string.file_save_path) + localPath);
		} else {
			INorvetraDownload.getInstance().download(mChatItem.getPath(),
					localPath, new INorvetraDownloadListener() {

						// Highest whole percent shown so far. Example: progress 0.437 gives 43,
						// and the dialog is updated only when this number grows.
						int percent = 0;

						@Override
						public void onStart() {
							super.onStart();
							// This local hides the percent field and only builds the 0% title.
							String percent = String.format(
									getString(R.string.download_percent), 0);
							showDialogView(percent, mChatItem.getPath());
						}

						@Override
						public void onProgress(float progress) {
							super.onProgress(progress);
							int tempP = (int) (progress * 100);
							if (tempP > percent) {
								percent = tempP;
								String percentStr = String
										.format(getString(R.string.download_percent),
												percent);
								showDialogView(percentStr, mChatItem.getPath());
							}
						}

						@Override
						public void onSuccess(String filePath) {
							super.onSuccess(filePath);
							// The dialog is removed on both success and failure before the toast,
							// so the next download starts with a new one.
							removeDialog();
							Helper.toast(ChatActivity.this,
									getString(R.string.file_save_path)
											+ filePath);
							UMengHelper.onEvent(ChatActivity.this, "video_download");
						}

						@Override
						public void onFailure() {
							super.onFailure();
							removeDialog();
							Helper.toast(ChatActivity.this, getString(R.string.download_failure));
							UMengHelper.reportError(ChatActivity.this, "视频下载失败:" + mChatItem.getPath());
						}

					});
		}
	}

	/**
	 * Clears the whole conversation: the cache delete runs in the background behind a progress
	 * dialog, then the shown list is emptied.
	 */
	public class DelAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			showCustomDialog(getString(R.string.delete_loading));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The cache delete is skipped when the task was cancelled or the activity is
			// finishing, but onPostExecute still clears the shown list.
			if (!isCancelled() && !isFinishing()) {
				chatCache.deleteChatItem(getPerson().getId(),
						friendItem.getUserId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			removeCustomDialog();
			mChatList.clear();
			refreshList();
		}
	}
}
