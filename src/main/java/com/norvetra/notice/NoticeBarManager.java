/*
 * Posts a status-bar notification for a push payload Bundle and can remove it again, both keyed by
 * the bundle's function type. Tapping it opens MainActivity or LogoActivity, chosen by the
 * caller's exist flag, with the whole bundle attached.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.ihimee.chs.R;

public class NoticeBarManager {
	private static NoticeBarManager mNoticeBarManager;
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static NoticeBarManager instance(){
		if(mNoticeBarManager == null){
			mNoticeBarManager = new NoticeBarManager();
		}
		return mNoticeBarManager;
	}
	
	public void showNotification(Context context, Bundle pushBundle, boolean exist){
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int functionType = pushBundle.getInt(NoticeConstant.FUNCTION_TYPE);
		String title = pushBundle.getString(NoticeConstant.TITLE);
		String content = pushBundle.getString(NoticeConstant.CONTENT);
		Intent intent;
		// When exist is false, the push bundle goes to LogoActivity instead.
		if(exist){
			intent = new Intent(context, MainActivity.class);
		}else{
			intent = new Intent(context, LogoActivity.class);
		}
		intent.putExtra(NoticeConstant.PUSH_BUNDLE, pushBundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The function type serves as both request code and notification id. A later push of the
		// same type replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps in its
		// bundle.
		PendingIntent contentIntent = PendingIntent.getActivity(context,functionType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.mipmap.ic_launcher).setTicker(context.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();//设置状态栏的内容
		notification.defaults = Notification.DEFAULT_SOUND;//声音提示
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后，自动清除通知
		mNotificationManager.notify(functionType, notification);
	}
	
	/**
	 * Uses the same id as showNotification, so passing a function type clears that type's
	 * notification.
	 */
	public void removeNotification(Context context, int functionType){
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(functionType);
	}
}
