package com.norvetra.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.norvetra.MyApplication;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;

import java.util.List;

import org.json.JSONObject;

public class INorvetraAgent {

	public static void onDestroy(Context context) {
		SharedPreferences spf = context.getSharedPreferences("LunchTime", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.remove("StopTime");
		editor.apply();

	}

	/**
	 * Records when the app goes to the background and, on returning to the foreground
	 * after more than 30 seconds, sends a login statistics request.
	 * @param application track the app's status which at front or back.
	 * @return  whether the app is on background
	 */
	public static boolean isBackground(MyApplication application) {

		boolean isBackground = false;

		// Returns a list of application processes that are running on the	device
		ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			SharedPreferences spf = application.getSharedPreferences("LunchTime", application.MODE_PRIVATE);

			if (appProcess.processName.equals(application.getPackageName())) {

				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {// app switched to the background
					isBackground = true;
					SharedPreferences.Editor editor = spf.edit();
					editor.putLong("StopTime", System.currentTimeMillis());
					editor.apply();
				} else {

					long currentTime = System.currentTimeMillis();
					long previousStopTime = spf.getLong("StopTime", 0);
					if ((currentTime - previousStopTime) > 1000 * 30)// more than 30 seconds since the app went to the background
					{
						isBackground = true;
					} else
						isBackground = false;
					SharedPreferences.Editor editor = spf.edit();
					editor.remove("StopTime");
					editor.apply();

					if (isBackground && previousStopTime>0)
						loginStatistics(application);
					isBackground = false;

				}
				break;
			}

		}

		return isBackground;
	}

	/**
	 * Sends the user's login statistics to GetNewList_7_1.ashx
	 * @param application
	 */
	private static void loginStatistics(MyApplication application) {
		if(application.isLogin())
		{

			String personId = application.getPerson().getId();

			// get the FriendCircle latest id
			FriendCache mFriendCache = new FriendCache(application, personId);
			int lastCircleId = mFriendCache.getLastId(application, personId);
			mFriendCache.close();

			// get the latest chat message id
			ChatCache chatCache = new ChatCache(application, personId);
			int	lastJxId = chatCache.getChatMaxId();
			chatCache.close();


			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", application.getKey());
			params.put("JxCircleId", lastCircleId + "");
			params.put("JxTalkId", lastJxId + "");
			params.put("ClientType", String.valueOf(Base.ANDROID));
			params.put("Version", Helper.getVersionName(application));
			IhimeeClient.get(application, BaseURL.GET_NEW_MESSAGE, params, new RequestInterface() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					if (response != null) {
						Helper.log(" INorvetraAgent loginStatistics: " + response.toString());
					}
				}

				@Override
				public void onFailure(String responseString) {
					super.onFailure(responseString);
					Helper.log("request message error");
				}


				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}
}
