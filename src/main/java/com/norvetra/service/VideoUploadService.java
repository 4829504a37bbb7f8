/*
 * Runs friend-circle post uploads in the background. onStartCommand reads a DynamicItem and its
 * title from the intent and queues them on a handler bound to a private background thread; that
 * handler builds the multipart parameters (a video plus optional thumbnail, or a scaled copy of
 * each image) and posts them. Each upload has a status-bar notification and a map entry for its
 * RequestCall, both keyed by the local dynamic id, so it can show progress and be cancelled.
 * Results go out as success or failure broadcasts carrying that local id, and bound clients reach
 * the service through LocalBinder.
 */
package com.norvetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvetra.MyApplication;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.ihimee.chs.R;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashMap;

import org.json.JSONObject;

public class VideoUploadService extends Service {

	private static String TAG = VideoUploadService.class.getSimpleName();
	private NotificationManager mNM;
	private MyApplication application;
	/**
	 * Keys are the local dynamic id as a decimal string, so id 42 is stored under "42" and the
	 * same number serves as its notification id.
	 */
	private Map<String, RequestCall> requestMap;// 请求队列
	/**
	 * Both actions carry the local id under "dynamic_id"; the success broadcast also carries
	 * "new_dynamicId" and "share_url".
	 */
	public static final String UPLOAD_DYANMIC_SUCCESS = "com.ihimee.dynamic.upload.success";
	public static final String UPLOAD_DYANMIC_FAILED = "com.ihimee.dynamic.upload.failed";
	private ServiceHandler mServiceHandler;// 自定义 Handler
	private Looper mServiceLooper;
	private final int START_UPLOAD = 10;
	/**
	 * Set by the handler just before requestAddDynamic and read by createNotification; messages
	 * are handled one at a time on a single looper, so each upload's notification gets its own
	 * title.
	 */
	private String mTitle;// 上传发帖动态标题

	@Override
	public void onCreate() {
		Helper.log(getClass().getName() + "-->onCreate");
		application = (MyApplication) getApplication();
		requestMap = Collections
				.synchronizedMap(new HashMap<String, RequestCall>());// 多线程用此方法。
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 系统的状态栏
		// 线程
		HandlerThread thread = new HandlerThread("UploadServiceStart",
				Process.THREAD_PRIORITY_BACKGROUND);
		// getLooper returns null for a thread that has not been started, so start must come first.
		thread.start();

		// 在该线程中获得Looper对象
		mServiceLooper = thread.getLooper();
		// All upload preparation, including image scaling and file checks, runs on this background
		// thread rather than the main thread.
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	/**
	 * 将上传添加到后台Service进行
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Helper.log(getClass().getName() + "-->onStartCommand");
		// A sticky restart can deliver a null intent; in that case nothing is queued.
		if (intent != null) {

			DynamicItem dyanmicItem = (DynamicItem) intent
					.getParcelableExtra("dynamic_id");

			String title = intent.getStringExtra("DynamicTitle");

			// An upload is queued only with an item and a logged-in person, because the success
			// path later reads the person's id to open the cache.
			if (dyanmicItem != null && application != null
					&& application.getPerson() != null) {

				// 拿到一条信息
				Message msg = mServiceHandler.obtainMessage();
				// 设置msg的消息
				msg.what = START_UPLOAD;
				msg.obj = dyanmicItem;
				// The title goes with its item, so a later start cannot replace it before this
				// upload's notification is built.
				msg.getData().putString("DynamicTitle", title);
				// 调用handleMesssage 处理消息
				mServiceHandler.sendMessage(msg);
				Helper.log(
						TAG,
						"onStartCommand ==return start " + title + ", id:"
								+ dyanmicItem.getDynamicID() + ", "
								+ application.getPerson().getNickName());
			} else {
				if(application !=null){
					Helper.log("onStartCommand =>getPerson :"+application.getPerson());
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; the recreated
		// call arrives with a null intent, which the check above ignores.
		return START_STICKY;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == START_UPLOAD) {
				DynamicItem dynamic = (DynamicItem) msg.obj;
				mTitle = msg.getData().getString("DynamicTitle");
				requestAddDynamic(dynamic);// 开始上传
			}
		}
	}

	/** 向控制器传递Service自身的回调接口 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Helper.log(getClass().getName() + "-->onBind");
		return mBinder;
	}

	/**
	 * 添加对应的请求
	 * 
	 * @param dynamicKey
	 * @param handle
	 */
	private void addRequest(int dynamicKey, RequestCall handle) {
		// A second upload with the same id replaces the stored handle without cancelling the
		// earlier one.
		requestMap.put(String.valueOf(dynamicKey), handle);
	}

	/**
	 * 清除对应的请求
	 * 
	 * @param dynamicId
	 */
	public void clearRequest(int dynamicId) {
		String key = String.valueOf(dynamicId);
		if (requestMap.containsKey(key)) {
			RequestCall mRequestHandle = requestMap.get(key);
			mRequestHandle.cancel();
			requestMap.remove(key);
		}
		// Runs whether or not a request was stored, so it also removes the notification of an
		// upload that never got a handle.
		mNM.cancel(dynamicId);
	}

	/**
	 * 清除所有的请求
	 */
	private void clearAllRequest() {
		// Removing through the iterator empties the map while walking it; each key is parsed back
		// to an int to cancel its notification.
		Iterator<Map.Entry<String, RequestCall>> mIterator = requestMap.entrySet()
				.iterator();
		while (mIterator.hasNext()) {
			Map.Entry<String, RequestCall> entry = mIterator.next();
			RequestCall handle = entry.getValue();
			handle.cancel();
			mIterator.remove();
			mNM.cancel(Integer.valueOf(entry.getKey()).intValue());
		}
	}

	public List<String> getRequestIDList() {
		// Returns a separate list, so callers can keep it while uploads finish and remove their
		// own entries.
		List<String> requestIds = new ArrayList<String>();
		Set<String> mSet = requestMap.keySet();
		for (String dynamicId : mSet) {
			requestIds.add(dynamicId);
		}
		return requestIds;
	}

	/**
	 * 提交动态请求
	 * 
	 * @param dynamic
	 */
	private void requestAddDynamic(DynamicItem dynamic) {
		// Start time for the elapsed time logged in onFinish.
		final long time1 = System.currentTimeMillis();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", application.getKey());
		params.put("Content", dynamic.getContent());
		params.put("Location", dynamic.getCreateLocation());
		params.put("ClassId", dynamic.getVisibleRange());
		// Sent for every type; the image branch puts the same value again.
		params.put("Type", dynamic.getType() + "");
		if (dynamic.getType() == DynamicType.VIDEO.value) {
			DynamicVideo mDynamicVideo = dynamic.getVideoItem();
			params.put("Duration", mDynamicVideo.getDuration() + "");
			try {
				// The thumbnail is optional, but the video path is required.
				if (!TextUtils.isEmpty(mDynamicVideo.getThumbPath())) {
					params.put("VideoThumb",
							new File(mDynamicVideo.getThumbPath()));
				}
				if(!TextUtils.isEmpty(mDynamicVideo.getPath())){
					params.put("PicFile1",
							new File(mDynamicVideo.getPath()));
					Helper.log("mDynamicVideo.getPath():"
							+ mDynamicVideo.getPath());
				}else{
					// An empty video path goes through the same catch, giving the failure
					// broadcast and toast, and no request is sent.
					throw new FileNotFoundException("NullPointerException");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", dynamic.getDynamicID());
				sendBroadcast(intent);
				Helper.toast(this, "视频资源已经被删除，无法完成上传");
				return;
			}
		} else if (dynamic.getType() == DynamicType.IMAGE.value) {
			params.put("Type", dynamic.getType() + "");
			ArrayList<BaseImage> images = dynamic.getImagesURL();
			// Files are named PicFile1 to PicFileN to match this count, so three images give
			// PicFile1, PicFile2 and PicFile3.
			params.put("PhotoNum", images.size() + "");
			try {
				for (int i = 0; i < images.size(); i++) {
					// Each image is scaled into a new temp file, and that copy is uploaded instead
					// of the original.
					String imagePath = Helper.getTempImagePath();// 临时文件路径
					ScalePhoto
							.scalePhoto(images.get(i).getBigImage(), imagePath);
					params.put("PicFile" + (i + 1), new File(imagePath));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
				intent.putExtra("dynamic_id", dynamic.getDynamicID());
				sendBroadcast(intent);
				Helper.toast(this, "图片资源已经被删除，无法完成上传");
				return;
			}
		}
		final int dynamicId = dynamic.getDynamicID();
		// The notification is built only after the parameters are ready, so the early returns
		// above never show one.
		final Notification mNotification = createNotification();
		mNotification.tickerText = getString(R.string.release_start);
		mNM.notify(dynamicId, mNotification);
		final int dynamitType = dynamic.getType();
		Helper.log(TAG, " startUpload - id:" + dynamicId);
		
		RequestCall requestHandle = IhimeeClient.post(this,
				BaseURL.DYANMIC_ADD, params,
				new RequestInterface() {
					
					// Highest percent shown so far; callbacks of 10, 10, 8 and 15 redraw the
					// notification only at 10 and 15.
					int progressNum  = 0;

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						mNotification.tickerText = getString(R.string.release_success);
						mNM.notify(dynamicId, mNotification);
						// addDynamicHttpSuccess calls clearRequest on both of its outcomes, which
						// removes the notification just posted.
						addDynamicHttpSuccess(dynamicId, jsonObject);
						releaseSuccess(VideoUploadService.this, dynamitType);
					}
					
					
					@Override
					public void onProgress(int percent) {
						super.onProgress(percent);
						if(percent<=100 && percent>progressNum){
							// Progress is drawn only while the map entry exists, so after
							// clearRequest a late callback does not bring the notification back.
							if(requestMap.containsKey(String
									.valueOf(dynamicId))){
								progressNum=percent;
								mNotification.contentView
								.setTextViewText(
										R.id.notice_desc,
										getString(R.string.releaseint_str)
												+ " " + progressNum
												+ " %");
								Helper.log(TAG, "id_"+dynamicId+" onProgress: "+progressNum+" %");
								mNM.notify(dynamicId, mNotification);
							}
						}
					};

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						mNotification.tickerText = getString(R.string.release_failure);
						mNM.notify(dynamicId, mNotification);
						// Drops the map entry and removes the notification that was just given the
						// failure ticker.
						clearRequest(dynamicId);
						Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
						intent.putExtra("dynamic_id", dynamicId);
						sendBroadcast(intent);
					}
					@Override
						public void onFinish() {
							super.onFinish();
							// Measures from time1, so the logged time includes building the
							// parameters as well as the request itself.
							long time2 = System.currentTimeMillis();
							Helper.log(TAG,
									"uploadServce:===>uploadRunTime:"
											+ (time2 - time1));
						}
				});
		// If no handle comes back, nothing is stored, and progress updates are skipped because
		// they require the map entry.
		if (requestHandle != null) {
			addRequest(dynamicId, requestHandle);
		}
	}

	/**
	 * 新增动态响应
	 * 
	 * @param dynamicId
	 * @param response
	 */
	private void addDynamicHttpSuccess(int dynamicId,
			JSONObject response) {
		Helper.log(TAG, " HttpSuccess:" + response.toString());
		Helper.log(TAG, " HttpContext:" + this);
		BaseModel resModel = ParseJSON.baseValidate(response);
		if (ParseJSON.baseModel(this, resModel)) {
			clearRequest(dynamicId);
			// "Result" holds the server-assigned Id and ShareUrl; optInt gives 0 and optString
			// gives an empty string when a key is absent.
			JSONObject jsonObject = response.optJSONObject("Result");
			int newDynamicId = jsonObject.optInt("Id");
			String shareUrl = jsonObject.optString("ShareUrl");
			// The cache is opened per person; the row under the local id is given the server id
			// and share URL, and then the cache is closed.
			FriendCache friendCache = new FriendCache(this, application
					.getPerson().getId());
			friendCache.updateDyamicId(dynamicId, newDynamicId, shareUrl);
			friendCache.close();
			Intent intent = new Intent(UPLOAD_DYANMIC_SUCCESS);
			// Receivers find their item by the old local id and take the new id from
			// "new_dynamicId".
			intent.putExtra("dynamic_id", dynamicId);
			intent.putExtra("new_dynamicId", newDynamicId);
			intent.putExtra("share_url", shareUrl);
			sendBroadcast(intent);
		} else {
			clearRequest(dynamicId);
			Intent intent = new Intent(UPLOAD_DYANMIC_FAILED);
			intent.putExtra("dynamic_id", dynamicId);
			sendBroadcast(intent);
		}
	}

	/**
	 * 记录发布成功的统计
	 */
	private void releaseSuccess(Context ctx, int releaseType) {
		UMengHelper.friendCircle(ctx, releaseType);
	}

	/**
	 * 创建通知
	 */
	private Notification createNotification() {
		Notification mNotification = new Notification();
		// 设置属性值
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.layout_upload_notice);
		// 制定自定义布局中控件的值
		mRemoteViews.setTextViewText(R.id.notice_title, mTitle);
		// Progress text starts at 0 %, and onProgress rewrites this same view.
		mRemoteViews.setTextViewText(R.id.notice_desc, getString(R.string.releaseint_str)+" 0 %");

		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		// Users cannot swipe the notification away; it goes only through mNM.cancel or cancelAll.
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.icon = R.mipmap.ic_launcher;
		mNotification.contentView = mRemoteViews;// 给状态栏
		// 通知
		// contentIntent设置点击后执行的动作
		mNotification.contentIntent = PendingIntent.getActivity(
				VideoUploadService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		return mNotification;
	}

	/**
	 * Gives same-process clients the service instance so they can call clearRequest and
	 * getRequestIDList.
	 */
	public class LocalBinder extends Binder {
		public VideoUploadService getService() {
			return VideoUploadService.this;
		}
	}

	@Override
	public void onDestroy() {
		Helper.log(getClass().getName() + " onDestroy");
		// Cancels tracked requests first, cancelAll then removes any notifications left without a
		// map entry, and quitting the looper drops queued upload messages and ends the thread.
		clearAllRequest();
		mNM.cancelAll();
		mServiceLooper.quit();
	}
}
