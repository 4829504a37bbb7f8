// Plain stand-in for ShareSDK (cn.sharesdk), which no registry serves: the SinaWeibo platform.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = SinaWeibo.class.getSimpleName();

	@Override
	public String getName() {
		return NAME;
	}
}
