/*
 * Base callbacks for CommentLayout events, each with an empty default body, so a subclass
 * overrides only the events it handles.
 */
package com.norvetra.util.view;

public class CommentListener {
    /**
     * 点击发送文本
     */
    public void onSendText(String content){}

    /**
     * 开始录音
     */
    public void onVoiceStart(){}

    /**
     * 录音完成
     */
    public void onVoiceSuccess(String filePath, int duration) {}

    /**
     * 录音出错
     */
    public void onVoiceError(String error){}

    /**
     * 录音取消
     */
    public void onVoiceClear(){}

    /**
     * 表情切换
     */
    public void onExpClick() { }
}
