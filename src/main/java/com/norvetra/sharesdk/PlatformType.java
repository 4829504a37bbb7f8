/*
 * Maps each share target to a fixed integer code that ShareUtil compares against when it picks a
 * platform.
 */
package com.norvetra.sharesdk;

public enum PlatformType {
    WeChat(1), WechatMoments(2), Sina(3), QZone(4), QQ(5), ShortMessage(6);

    int value;

    PlatformType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
