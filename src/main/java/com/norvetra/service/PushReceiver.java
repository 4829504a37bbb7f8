/*
 * Handles JPush custom-message broadcasts and ignores every other action. Each message is logged
 * and turned into a bundle of title, content, function type, tab id and web page, which is shown
 * as a notification. When the app has a task, the raw extra JSON is also forwarded as a
 * norvetra.action.PUSH_MESSAGE notice.
 */
package com.norvetra.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norvetra.chat.ChatActivity;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.Helper;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Helper.log(TAG,
						"onReceive - " + intent.getAction() + ", extras: "
								+ printBundle(bundle));
				try {
					// The content type must be numeric. A missing or non-numeric value throws, and
					// the catch below drops the whole message.
					int functionType = Integer.valueOf(bundle
							.getString(JPushInterface.EXTRA_CONTENT_TYPE));
					String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
					
					// Lowercasing lets the keys tabid and webpage match any casing from the
					// sender. Values such as the web page are lowercased too.
					JSONObject jsonObject = new JSONObject(extraStr
							.toLowerCase(Locale.getDefault()));
					Bundle pushBundle = new Bundle();
					pushBundle.putString("title",
							bundle.getString(JPushInterface.EXTRA_TITLE));
					pushBundle.putString("content",
							bundle.getString(JPushInterface.EXTRA_MESSAGE));
					pushBundle.putInt("function_type", functionType);
					pushBundle.putInt("tab_id",
							jsonObject.optInt("tabid", 0));
					pushBundle.putString("web_page",
							jsonObject.optString("webpage", ""));
					// With a task running, the notification is skipped only while ChatActivity is
					// on top, and the notice is also sent. Otherwise only the notification is
					// shown, with the flag false.
					if(isLivePackage(context)){
						if(!topTaskName(context).equals(ChatActivity.class.getName())){
							NoticeBarManager.instance().showNotification(context, pushBundle, true);	
						}
						if(!TextUtils.isEmpty(extraStr)){
							Intent mIntent = new Intent("norvetra.action.PUSH_MESSAGE");
							mIntent.putExtra("function_type", functionType);
							mIntent.putExtra("extra_extra", extraStr);
							NoticeManageCenter.getInstance().sendNotice(mIntent);
						}
					}else{
						NoticeBarManager.instance().showNotification(context, pushBundle, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is an int extra, and every other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private boolean isLivePackage(Context context){
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// True if the top activity of any of up to 20 running tasks belongs to this package, so a
		// background task also counts.
		List<ActivityManager.RunningTaskInfo> appTask = mActivityManager.getRunningTasks(20);
		for(ActivityManager.RunningTaskInfo info : appTask){
			if (context.getPackageName().equals(info.topActivity.getPackageName())) {
				return true;
			}
        }
		return false;
	}
	
	private String  topTaskName(Context context){
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the class name of the top activity of the first task listed, or null when no
		// task is reported.
		List<ActivityManager.RunningTaskInfo> appTask = mActivityManager.getRunningTasks(1);
		if(appTask!=null&&appTask.size()>0){
			return appTask.get(0).topActivity.getClassName();
		}
		return null;
	}
}
