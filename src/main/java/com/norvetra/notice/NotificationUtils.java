/*
 * Shows a notification whose custom layout puts the given title and text into its title and label
 * views, opening the given activity class when tapped, and cancels notifications by id.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ihimee.chs.R;

public class NotificationUtils {
	/**
	 * Fetched from the context on the first call to either method and reused afterwards.
	 */
	private static NotificationManager nom;

	 public static void notify(Context context,int icon, String tickerText,
        String contentTitle, String contentText, int notiId, Class<?> clazz)
	{
	    if (nom == null)
	    {
	        nom = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    }
	    RemoteViews root = new RemoteViews(context.getPackageName(),
	            R.layout.layout_notification);
	    root.setTextViewText(R.id.title, contentTitle);
	    root.setTextViewText(R.id.label, contentText);
	    Notification notification = new Notification();
	    notification.defaults = Notification.DEFAULT_LIGHTS;// 提醒的方式：LED灯提醒
	    notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后，自动清除通知
	    notification.icon = icon;
	    notification.tickerText = tickerText;// 状态栏提示信息
	    notification.contentView = root;
	    Intent intent = new Intent(context, clazz);
	    // The request code is always 0, so calls for the same activity class reuse one
	    // PendingIntent, updated in place.
	    notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // A call with an existing notiId replaces that notification; dismiss with the same id
	    // removes it.
	    nom.notify(notiId, notification);
	}
	 
	 public static void dismiss(Context context, int id)
	 {
	     if (nom == null)
	     {
	         nom = (NotificationManager) context
	                 .getSystemService(Context.NOTIFICATION_SERVICE);
	     }
	     nom.cancel(id);
	 }
}
