// Plain stand-in for ShareSDK (cn.sharesdk), which no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	/**
	 * Returns the platform of that NAME, or null for an unknown name.
	 */
	public static Platform getPlatform(String name) {
		Platform[] platforms = { new Wechat(), new WechatMoments(), new SinaWeibo(), new QZone(), new QQ(),
				new ShortMessage() };
		for (Platform platform : platforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
