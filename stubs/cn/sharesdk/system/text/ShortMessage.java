// Plain stand-in for ShareSDK (cn.sharesdk), which no registry serves: the ShortMessage platform.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = ShortMessage.class.getSimpleName();

	@Override
	public String getName() {
		return NAME;
	}
}
