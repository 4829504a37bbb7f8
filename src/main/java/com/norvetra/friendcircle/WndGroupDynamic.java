/*
 * Shows a feed of friend-circle posts in one of three modes set by getInstance: a single post when
 * dynamicId is non-zero, one user's posts when userId is positive, and otherwise the class feed,
 * which can be narrowed to one class. requestDynamicList picks the endpoint,
 * dynamicListHttpSuccess parses and caches the page, and showPage merges it into dynamicList,
 * which the adapter shares. A new post is listed at once and tracked in uploadFileList until an
 * upload broadcast arrives; the bound service supplies uploads that were already running. Comment
 * and delete actions from the adapter call the server and change the list and cache only after it
 * confirms.
 */
package com.norvetra.friendcircle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicAdapter;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.priview.DynamicBrowseActivity;
import com.norvetra.service.VideoUploadService;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.CommentDialog;
import com.norvetra.util.view.CommentListener;
import com.norvetra.util.view.CustomHeaderView;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友圈列表：班级动态、某人的动态或单条动态。
 * The server list is cached in FriendCache and read back from it when the request fails. New posts
 * are shown at once with their negative local id and uploaded through VideoUploadService, whose
 * broadcasts swap in the server id or bring back the resend button.
 */
public class WndGroupDynamic extends BaseFragment implements DynamicAdapter.DynamicItemUIInterface {
	/**
	 * Rows asked for per request; a page with fewer rows than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Request code for the cover picker; its value equals PAGE_SIZE, but the two are unrelated.
	 */
	private static final int SELECT_COVER = 20;

	/**
	 * Used only as the title passed to the video player.
	 */
	private String mTitle;
	/**
	 * A positive value selects one user's feed, unless dynamicId is also set.
	 */
	private int userId;
	/**
	 * A non-zero value wins over userId and classId in every mode check.
	 */
	private int dynamicId;
	/**
	 * Empty means every class; loadDynamicForClass changes it.
	 */
	private String classId = "";
	/**
	 * The last page shown, whether it came from the server or the cache; load more asks for the
	 * page after it.
	 */
	private int currentPage = 1;

	private CustomRefreshLayout refreshLayout;
	private ListView mListView;
	private CustomHeaderView mHeaderView;
	private DynamicAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter in main, so it is changed in place and never
	 * replaced.
	 */
	private ArrayList<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
	/** Ids (as strings) of the posts being uploaded; the adapter holds this same list. */
	private ArrayList<String> uploadFileList = new ArrayList<String>();

	private FriendCache friendCache;
	/**
	 * Null until the service connects and again after it disconnects; deleteDynamic checks for
	 * that.
	 */
	private VideoUploadService mUploadService;

	public static WndGroupDynamic getInstance(String title, int userId, int dynamicId) {
		WndGroupDynamic fragment = new WndGroupDynamic();
		fragment.mTitle = title;
		fragment.userId = userId;
		fragment.dynamicId = dynamicId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache is scoped to the signed-in person's id.
		friendCache = new FriendCache(getActivity(), getPerson().getId());
		Intent service = new Intent(getActivity(), VideoUploadService.class);
		// Bound so that onServiceConnected can read the uploads the service is already running;
		// BIND_AUTO_CREATE starts the service if needed. It is unbound in onDestroy.
		getActivity().bindService(service, connection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter(VideoUploadService.UPLOAD_DYANMIC_SUCCESS);
		filter.addAction(VideoUploadService.UPLOAD_DYANMIC_FAILED);
		// Receives both upload outcomes; it is unregistered in onDestroy, so the two calls must
		// stay paired.
		getActivity().registerReceiver(uploadReceiver, filter);
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.jx_friend_circle_fragment, container, false);
		refreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.refresh_layout);
		mListView = (ListView) mView.findViewById(R.id.dynamic_listview);
		// Only the class feed shows the header with the cover and the user's own name.
		if (isClassFeed()) {
			mHeaderView = new CustomHeaderView(getActivity());
			mHeaderView.setOnImageClickListener(headerClickListener);
			mListView.addHeaderView(mHeaderView);
		}
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling down always reloads page 1, which replaces the list.
				requestDynamicList(1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				// Load more asks for the page after the last one shown.
				requestDynamicList(currentPage + 1);
			}
		});
	}

	@Override
	protected void main() {
		// mAdapter exists only from here on, so loadDynamicForClass and the other methods that
		// notify it need main to have run first.
		mAdapter = new DynamicAdapter(getActivity(), dynamicList, this, getPerson(), uploadFileList);
		mListView.setAdapter(mAdapter);
		if (mHeaderView != null) {
			mHeaderView.setInfo(getPerson().getNickName(), getPerson().getAvatar());
		}
	}

	private boolean isClassFeed() {
		// Example: dynamicId 0 and userId 0 give the class feed; userId 15 gives a user feed; any
		// non-zero dynamicId gives a single post.
		return dynamicId == 0 && userId <= 0;
	}

	@Override
	protected void startLoadAnim() {
		startLoadAnimation();
	}

	/**
	 * Loads the first page once the window shows, unless a list is already there or loading.
	 */
	public void startLoadAnimation() {
		// Skips when the view is not built yet, when posts are already shown or when a refresh is
		// running, so showing the window again does not reload it.
		if (refreshLayout != null && dynamicList.size() == 0 && !refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
			requestDynamicList(1);
		}
	}

	/**
	 * 按班级查看动态，"" 为所有班级
	 */
	public void loadDynamicForClass(String classId) {
		this.classId = classId;
		// Cleared at once so posts of the former class do not show while the new page loads.
		dynamicList.clear();
		mAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshing(true);
		requestDynamicList(1);
	}

	/**
	 * 新发布的动态（本地负id，已缓存），显示并开始上传
	 */
	public void addDynamic(DynamicItem dynamic) {
		// Newest posts come first, so the new one goes to the top and the list scrolls there.
		dynamicList.add(0, dynamic);
		startUpload(dynamic);
		mListView.setSelection(0);
	}

	private void startUpload(DynamicItem dynamic) {
		// Marked as uploading before the service starts, so the adapter draws the post's uploading
		// state. A local id of -3 is stored as "-3", the same form the receiver removes.
		uploadFileList.add(String.valueOf(dynamic.getDynamicID()));
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(getActivity(), VideoUploadService.class);
		// The service reads the whole item under this key.
		intent.putExtra("dynamic_id", dynamic);
		intent.putExtra("DynamicTitle", getString(R.string.app_name));
		getActivity().startService(intent);
	}

	private void requestDynamicList(final int page) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("PageSize", String.valueOf(PAGE_SIZE));
		params.put("CurrentPage", String.valueOf(page));
		String url;
		// The endpoint follows the same order as the mode fields: single post, then user, then
		// class, then the whole feed.
		if (dynamicId != 0) {
			url = BaseURL.DYNAMIC_LIST_SINGLE;
			params.put("Id", String.valueOf(dynamicId));
		} else if (userId > 0) {
			url = BaseURL.DYNAMIC_LIST_BY_USERID;
			params.put("UserId", String.valueOf(userId));
		} else if (!TextUtils.isEmpty(classId)) {
			url = BaseURL.DYNAMIC_LIST_BY_CLASSID;
			params.put("ClassId", classId);
		} else if (page == 1) {
			// The first page also brings what was deleted since the last id this cache saw.
			url = BaseURL.DYANMIC_UPDATE_LIST;
			// Sends the last id saved in the cache for the whole feed's first page.
			params.put("LastId", String.valueOf(friendCache.getLastId(getActivity(), getPerson().getId())));
		} else {
			url = BaseURL.DYANMIC_LIST;
		}
		IhimeeClient.get(getActivity(), url, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				dynamicListHttpSuccess(page, jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				// On failure the same page is read from the cache, so the screen can still fill
				// without a network.
				Helper.toast(getActivity(), errorResponse);
				showPage(page, getCacheList(page));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The refresh spinner is cleared here, not in the success or failure branches.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void dynamicListHttpSuccess(int page, JSONObject response) {
		BaseModel model = ParseJSON.baseValidate(response);
		if (!ParseJSON.baseModel(getActivity(), model)) {
			// A rejected response returns without touching the list; the spinner is still cleared
			// in onFinish.
			return;
		}
		JSONObject result = response.optJSONObject("Result");
		ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
		if (dynamicId != 0) {
			// For a single post, Result is the post itself rather than an object with a Data
			// array.
			list.add(parseDynamic(result));
		} else {
			JSONArray array = result.optJSONArray("Data");
			for (int i = 0; i < array.length(); i++) {
				list.add(parseDynamic(array.optJSONObject(i)));
			}
			// Only the update endpoint's reply carries LastId. Its deleted post and comment ids
			// are removed from the cache, and the new LastId is saved for the next first page.
			if (result.has("LastId")) {
				friendCache.deleteDynamicList(parseIds(result.optJSONArray("DeleteTrends")));
				friendCache.deleteCommentList(parseIds(result.optJSONArray("DeleteComments")));
				friendCache.updateLastId(getActivity(), getPerson().getId(), result.optInt("LastId"));
			}
			if (mHeaderView != null && result.has("Cover")) {
				mHeaderView.setCoverImageURL(result.optString("Cover"));
			}
		}
		// Every parsed page is cached before it is shown; getCacheList reads these entries when a
		// request fails.
		friendCache.addDynamicList(list);
		showPage(page, list);
	}

	private ArrayList<DynamicItem> getCacheList(int page) {
		ArrayList<DynamicItem> list;
		if (dynamicId != 0) {
			list = new ArrayList<DynamicItem>();
			DynamicItem dynamic = friendCache.getDynamic(dynamicId);
			if (dynamic != null) {
				list.add(dynamic);
			}
		} else if (userId > 0) {
			list = friendCache.getDynamicList(userId, page, PAGE_SIZE);
		} else if (!TextUtils.isEmpty(classId)) {
			list = friendCache.getDynamicListOfClassId(classId, page, PAGE_SIZE);
		} else {
			// For the whole feed, page 1 reads the same cached list as later pages, because the
			// cache has no separate update query.
			list = friendCache.getDynamicList(page, PAGE_SIZE);
		}
		return list;
	}

	/**
	 * Page 1 replaces the list, with the unsent posts of the class feed on top; later pages append.
	 */
	private void showPage(int page, ArrayList<DynamicItem> list) {
		if (page == 1) {
			dynamicList.clear();
			// Unsent posts come from the cache and are shown only on the unfiltered class feed;
			// the class, user and single-post views leave them out.
			if (isClassFeed() && TextUtils.isEmpty(classId)) {
				dynamicList.addAll(friendCache.queryUnSendDynamic());
			}
		}
		dynamicList.addAll(list);
		// Also set for cached pages, so load more continues from the page that was shown.
		currentPage = page;
		// Example: a page of 20 keeps load more on and a page of 13 turns it off; the single-post
		// view never loads more. Unsent posts on top are not counted.
		refreshLayout.setLoadMoreEnabled(dynamicId == 0 && list.size() >= PAGE_SIZE);
		mAdapter.notifyDataSetChanged();
	}

	private ArrayList<Integer> parseIds(JSONArray array) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// A missing array gives an empty list, so nothing is deleted.
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.optInt(i));
		}
		return ids;
	}

	private DynamicItem parseDynamic(JSONObject object) {
		// optInt and optString give 0 and "" for missing keys, so a partial object still parses.
		DynamicItem dynamic = new DynamicItem();
		dynamic.setDynamicID(object.optInt("Id"));
		dynamic.setUserID(object.optInt("UserId"));
		dynamic.setNickName(object.optString("NickName"));
		dynamic.setUserHeadURL(object.optString("HeadImg"));
		dynamic.setContent(object.optString("Content"));
		dynamic.setCreateLocation(object.optString("Location"));
		dynamic.setCreateTime(object.optString("CreateTime"));
		// The post's class id is stored as its visible range.
		dynamic.setVisibleRange(object.optString("ClassId"));
		dynamic.setType(object.optInt("Type"));
		dynamic.setShareUrl(object.optString("ShareUrl"));
		JSONArray images = object.optJSONArray("Images");
		// When Images is missing, the item's image list stays empty.
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject imageObject = images.optJSONObject(i);
			BaseImage image = new BaseImage();
			image.setId(imageObject.optInt("Id"));
			image.setSmallImage(imageObject.optString("SmallImg"));
			image.setBigImage(imageObject.optString("BigImg"));
			image.setWidth(imageObject.optInt("Width"));
			image.setHeight(imageObject.optInt("Height"));
			dynamic.getImagesURL().add(image);
		}
		JSONObject videoObject = object.optJSONObject("Video");
		// Only posts with a Video object get a video item.
		if (videoObject != null) {
			DynamicVideo video = new DynamicVideo();
			video.setThumbPath(videoObject.optString("Thumb"));
			video.setPath(videoObject.optString("Url"));
			video.setDuration(videoObject.optString("Duration"));
			dynamic.setVideoItem(video);
		}
		JSONArray comments = object.optJSONArray("Comments");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			dynamic.getComments().add(parseComment(comments.optJSONObject(i)));
		}
		return dynamic;
	}

	/**
	 * Also parses the server's reply to a new comment, whose Result uses the same keys.
	 */
	private DynamicComment parseComment(JSONObject object) {
		DynamicComment comment = new DynamicComment();
		comment.setCommentID(object.optInt("Id"));
		comment.setDynamicID(object.optInt("TrendId"));
		comment.setUserID(object.optInt("UserId"));
		comment.setNickName(object.optString("NickName"));
		comment.setUserHeadURL(object.optString("HeadImg"));
		comment.setContent(object.optString("Content"));
		comment.setVoiceURL(object.optString("VoiceUrl"));
		comment.setVoiceDuration(object.optString("VoiceDuration"));
		comment.setCreateTime(object.optString("CreateTime"));
		comment.setType(object.optInt("Type"));
		comment.setReplyUserId(object.optInt("ReplyUserId"));
		comment.setReplyUserName(object.optString("ReplyUserName"));
		return comment;
	}

	private DynamicItem findDynamic(int id) {
		// A linear search by id; after a successful upload the post carries its server id, so its
		// old local id no longer matches.
		for (DynamicItem dynamic : dynamicList) {
			if (dynamic.getDynamicID() == id) {
				return dynamic;
			}
		}
		return null;
	}

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The local id the upload was started with; 0 if the broadcast does not carry it.
			int oldId = intent.getIntExtra("dynamic_id", 0);
			// Removed on both outcomes, so the post leaves the uploading state either way.
			uploadFileList.remove(String.valueOf(oldId));
			DynamicItem dynamic = findDynamic(oldId);
			if (VideoUploadService.UPLOAD_DYANMIC_SUCCESS.equals(intent.getAction())) {
				// The post may already have been deleted; then only the upload mark changes.
				if (dynamic != null) {
					dynamic.setDynamicID(intent.getIntExtra("new_dynamicId", 0));
					dynamic.setShareUrl(intent.getStringExtra("share_url"));
				}
			} else {
				// On failure the post keeps its negative local id and stays listed; retrySend can
				// start the upload again.
				Helper.toast(context, getString(R.string.release_failure));
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUploadService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on the service handing back its LocalBinder.
			mUploadService = ((VideoUploadService.LocalBinder) service).getService();
			// Uploads still running from before this screen opened keep their "uploading" state.
			for (String id : mUploadService.getRequestIDList()) {
				// Skips ids that startUpload has already marked.
				if (!uploadFileList.contains(id)) {
					uploadFileList.add(id);
				}
			}
			// The connection can arrive before main creates the adapter.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private CustomHeaderView.OnImageClickListener headerClickListener = new CustomHeaderView.OnImageClickListener() {

		@Override
		public void onCoverClick(View v) {
			Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
			intent.putExtra(SelectPhotoActivity.SELECT_TYPE, SelectType.IMAGE.value);
			intent.putExtra(SelectPhotoActivity.MAX_NUMBER, 1);
			// Allows one picture only; the result comes back in onActivityResult under
			// SELECT_COVER.
			startActivityForResult(intent, SELECT_COVER);
		}

		@Override
		public void onHeadClick(View v) {
			// Opens the signed-in user's own feed.
			startUserDynamic(Integer.valueOf(getPerson().getId()), getPerson().getNickName());
		}

		@Override
		public void onNewMsgClick(View v) {
			mHeaderView.removeNewMessage();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_COVER && resultCode == android.app.Activity.RESULT_OK) {
			ArrayList<FileItem> list = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
			String imagePath = Helper.getTempImagePath();
			// The picked photo is scaled into a temp file, and that file is uploaded in place of
			// the original.
			ScalePhoto.scalePhoto(list.get(0).getPath(), imagePath);
			requestUploadCover(imagePath);
		}
	}

	private void requestUploadCover(String imagePath) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		try {
			params.put("Cover", new File(imagePath));
		} catch (FileNotFoundException e) {
			// A missing file stops here, before the dialog is shown.
			Helper.toast(getActivity(), getString(R.string.image_invalid));
			return;
		}
		// The dialog is removed in onFinish.
		showCustomDialog();
		IhimeeClient.post(getActivity(), BaseURL.UPLOAD_TRENDS_COVER, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(getActivity(), model)) {
					// The header shows the cover URL from the server's reply.
					mHeaderView.setCoverImageURL(jsonObject.optJSONObject("Result").optString("Cover"));
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	private void startUserDynamic(int id, String nickName) {
		Bundle bundle = new Bundle();
		bundle.putInt(FriendCircleActivity.USER_ID, id);
		bundle.putString(FriendCircleActivity.TITLE, nickName);
		IntentUtil.start_activity(getActivity(), FriendCircleActivity.class, bundle);
	}

	@Override
	public void retrySend(View view, DynamicItem dynamic) {
		// A retry runs the same upload path, which marks the post as uploading again.
		startUpload(dynamic);
	}

	@Override
	public void comment(final DynamicItem dynamic, final DynamicComment replyTo, int commentType) {
		// A praise is posted at once with empty content, with no dialog and no reply target.
		if (commentType == CommentType.PRAISE.type) {
			requestAddComment(dynamic, null, CommentType.PRAISE.type, "", null, 0);
			return;
		}
		String hint = "";
		if (replyTo != null) {
			// The hint names the person being replied to; it is empty for a top-level comment.
			hint = getString(R.string.dynamic_reply_comment) + replyTo.getNickName();
		}
		// A new dialog each time, with this comment's hint and target.
		new CommentDialog(getActivity(), hint, new CommentListener() {

			@Override
			public void onSendText(String content) {
				// Whitespace-only text is dropped; other text is trimmed and formatted before it
				// is sent.
				if (!TextUtils.isEmpty(content.trim())) {
					requestAddComment(dynamic, replyTo, CommentType.TEXT.type,
							Helper.formatSendMessage(content.trim()), null, 0);
				}
			}

			@Override
			public void onVoiceSuccess(String filePath, int duration) {
				requestAddComment(dynamic, replyTo, CommentType.VOICE.type, "", filePath, duration);
			}
		}).showCommentDialog();
	}

	private void requestAddComment(final DynamicItem dynamic, DynamicComment replyTo, int type, String content,
			String voicePath, int duration) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("TrendId", String.valueOf(dynamic.getDynamicID()));
		params.put("Type", String.valueOf(type));
		params.put("Content", content);
		// 0 marks a comment that replies to nobody.
		params.put("ReplyUserId", String.valueOf(replyTo == null ? 0 : replyTo.getUserID()));
		// Only voice comments attach a file; if it is missing, a toast shows and no request is
		// made.
		if (type == CommentType.VOICE.type) {
			params.put("VoiceDuration", String.valueOf(duration));
			try {
				params.put("VoiceFile", new File(voicePath));
			} catch (FileNotFoundException e) {
				Helper.toast(getActivity(), getString(R.string.network_data_no));
				return;
			}
		}
		IhimeeClient.post(getActivity(), BaseURL.COMMENT_ADD, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(getActivity(), model)) {
					// The comment is built from the server's reply, so it carries the server's id,
					// and is then added to both the post and the cache.
					DynamicComment comment = parseComment(jsonObject.optJSONObject("Result"));
					dynamic.getComments().add(comment);
					friendCache.addComment(dynamic.getDynamicID(), comment);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}
		});
	}

	@Override
	public void deleteComment(final DynamicItem dynamic, final DynamicComment comment) {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("Id", String.valueOf(comment.getCommentID()));
		// The comment leaves the post and the cache only after the server confirms; on failure it
		// stays.
		IhimeeClient.get(getActivity(), BaseURL.COMMENT_DELETE, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(getActivity(), model)) {
					dynamic.getComments().remove(comment);
					friendCache.deleteComment(comment.getCommentID());
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}
		});
	}

	@Override
	public void deleteDynamic(final DynamicItem dynamic) {
		// An unsent post is only local: stop its upload and drop it.
		if (dynamic.getDynamicID() < 0) {
			if (mUploadService != null) {
				// Stops the service's queued request for this local id if the service is bound.
				mUploadService.clearRequest(dynamic.getDynamicID());
			}
			uploadFileList.remove(String.valueOf(dynamic.getDynamicID()));
			removeDynamic(dynamic);
			return;
		}
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("Id", String.valueOf(dynamic.getDynamicID()));
		// Posts with server ids are removed only after the server confirms.
		IhimeeClient.get(getActivity(), BaseURL.DYANMIC_DELETE, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(getActivity(), model)) {
					removeDynamic(dynamic);
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(getActivity(), errorResponse);
			}
		});
	}

	private void removeDynamic(DynamicItem dynamic) {
		// Clears the cache first, then the list, then redraws; this serves local and server posts
		// alike.
		friendCache.deleteDynamic(dynamic.getDynamicID());
		dynamicList.remove(dynamic);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPhotoClick(DynamicItem dynamic) {
		// Already on this user's feed: nothing new to open.
		if (dynamic.getUserID() != userId) {
			// On the class feed userId is 0 or below, so any poster's feed opens.
			startUserDynamic(dynamic.getUserID(), dynamic.getNickName());
		}
	}

	@Override
	public void onShareClick(DynamicItem item) {
		ShareUtil shareUtil = new ShareUtil(getActivity());
		// The shared link is the post's ShareUrl, which the upload broadcast fills in for new
		// posts.
		String logoPath = AppConfigUtil.getAppLogoPath(getActivity());
		// Payload order: logo, title, content, link.
		shareUtil.share(getString(R.string.share_str), new String[] { logoPath, item.getNickName(),
				item.getContent(), item.getShareUrl() });
	}

	@Override
	public void videoBrowse(DynamicVideo item) {
		Bundle extras = new Bundle();
		// Plays the video from its server URL.
		extras.putString("VideoPath", item.getPath());
		extras.putString("videoTitle", mTitle);
		IntentUtil.start_activity(getActivity(), VideoPlayActivity.class, extras);
	}

	@Override
	public void photoBrowse(ArrayList<BaseImage> imageList, int position) {
		Intent intent = new Intent(getActivity(), DynamicBrowseActivity.class);
		// Opens the browser at the tapped picture's index in the post's image list.
		intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, imageList);
		intent.putExtra(BaseBrowseActivity.POSITION, position);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration and binding made in onCreate before the cache is closed.
		getActivity().unregisterReceiver(uploadReceiver);
		getActivity().unbindService(connection);
		friendCache.close();
		super.onDestroy();
	}
}
