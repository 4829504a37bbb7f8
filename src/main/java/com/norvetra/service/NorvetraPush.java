/*
 * Lazily created single instance that starts the JPush SDK and registers this device's alias and
 * tags. registerPush resumes a stopped SDK, turns a comma-separated class list into tags, and
 * calls setAliasAndTags only when the pair differs from the one cached in shared preferences. On
 * success the callback caches the pair. On code 6002 it clears the cache and posts a message to
 * mHandler, which calls registerPush again a minute later.
 */
package com.norvetra.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.PushService;

import com.norvetra.util.Helper;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class NorvetraPush {
	private static NorvetraPush mNorvetraPush;
	private static final String TAG = "JPush";
	
	private NorvetraPush(){
	}
	
	public static NorvetraPush getInstance(){
		if(mNorvetraPush==null){
			mNorvetraPush = new NorvetraPush();
		}
		return mNorvetraPush;
	}
	
	public void init(Context context){
		JPushInterface.setDebugMode(true);
		JPushInterface.init(context);
	}
	
	public void registerPush(Context context,String alias,String classId){
		// Restarts a stopped SDK first, so registering also undoes stopPush.
		if(JPushInterface.isPushStopped(context)){
			JPushInterface.init(context);
			JPushInterface.resumePush(context);
		}
		
		// Null and empty aliases both become an empty string, which is then stored and compared
		// like any other alias.
		if(TextUtils.isEmpty(alias)){
			alias = "";
		}
		
		Set<String> tags = parseClass(classId);
		
		Helper.log(TAG,"---registerPush - "+alias+", "+classId);

		final SharedPreferences mShare = context.getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
		String mAlias = mShare.getString("push_alias", "");
		String mTag = mShare.getString("push_tag", "");
		// Compares the raw classId with the cached joined tag string. For example, classId "12,34"
		// caches "12,34" on success, so the same call later is skipped.
		if(!mAlias.equals(alias) || !mTag.equals(classId)){
			JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					switch (code) {
					case 0:
						final SharedPreferences share = context.getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor = share.edit();
						mEditor.putString("push_alias", alias);
						String tagStr = parseTags(tags);
						mEditor.putString("push_tag", tagStr);
						mEditor.apply();
						Helper.log(TAG, "----JPush-setAliasAndTags Success:"+alias);
						break;
					case 6002:
						//设置超时，过了60s重新设置
						final SharedPreferences share1 = context.getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor1 = share1.edit();
						// Clearing the cache makes the retry's comparison fail, so the delayed
						// registerPush does reach the SDK.
						mEditor1.remove("push_alias");
						mEditor1.remove("push_tag");
						mEditor1.apply();
						
						Helper.log(TAG, "----JPush-setAliasAndTags timeout, Try again after 60s.");
						Message msg = new Message();
						msg.what = MSG_SET_ALIAS;
						
						Bundle data = new Bundle();
						data.putString("push_alias", alias);
						String tempTagStr = parseTags(tags);
						data.putString("push_tag", tempTagStr);
						msg.setData(data);
						
						// The context travels in msg.obj. The delay is 60,000 ms.
						msg.obj = context;
						mHandler.sendMessageDelayed(msg, 1000 * 60 );
						break;
					default:
						//出现未知错误，不处理
						Helper.log(TAG, "----JPush-setAliasAndTags un-error-->code:"+code);
						break;
					}
				}
			});
		}else{
			Helper.log(TAG, "---JPush -之前已经注册过");
		}
	}
	
	public void stopPush(Context context){
		JPushInterface.stopPush(context);
	}
	
	public boolean isPushStopped(Context context){
		return JPushInterface.isPushStopped(context);
	}
	
	public boolean getConnectionState(Context context){
		return JPushInterface.getConnectionState(context);
	}
	
	public boolean isServiceRunning(Context context){
		return Helper.isServiceRunning(context, PushService.class);
	}
	
	private final int MSG_SET_ALIAS = 1001;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * first creates the instance, and that thread needs a Looper.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Context context = (Context) msg.obj;
				String alias  = msg.getData().getString("push_alias");
				String classId = msg.getData().getString("push_tag");
				Helper.log(TAG, "----JPush-setAliasAndTags handler alias:"+alias+", classId:"+classId);
				// The joined tag string is passed as classId, and parseClass splits it back into
				// the same set.
				registerPush(context, alias, classId);
				break;
			default:
				Helper.log(TAG, "----JPush-setAliasAndTags Unhandled msg - " + msg.what);
			}
		}
	};
	
	/**
	 * Splits on commas into an insertion-ordered set and drops duplicates. "12,34,12" gives {12,
	 * 34}, and null or empty input gives an empty set.
	 */
	private Set<String>  parseClass(String classId){
		Set<String> tags = new LinkedHashSet<String>();
		if(!TextUtils.isEmpty(classId)){
			String[] array = classId.split(",");
			for (int i = 0; i < array.length; i++) {
				tags.add(array[i]);
			}
		}
		return tags;
	}
		
	private String parseTags(Set<String> tags){
		Iterator<String> iter = tags.iterator();
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext()) {
			 sb.append(iter.next()).append(",");
			}
		String classStr = sb.toString();
		// Drops the trailing comma: {12, 34} builds "12,34," and returns "12,34". An empty set
		// returns an empty string.
		if(classStr.endsWith(",")){
			classStr = classStr.substring(0,sb.length()-1);
		}
		return classStr;
	}
}
