/*
 * Builds and binds the chat row for a sent voice message. It mirrors the received row: the row is
 * pushed to the right, and the state icon and progress bar sit beside the bubble. setDetailsInfo
 * fills the views from a ChatItem and shows the spinner or the failure icon according to the
 * item's send type. Taps go to the ChatCallBack. The bubble's width comes from
 * VoiceUtil.getItemWidth, and playAnimation and stopAnimation switch the icon between a looping
 * animation and its still last frame.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class ChatVoiceRightView extends ChatItemView implements ChatPlayManager.IPlayListener {

	private FrameLayout voiceLayout;
	private TextView durationTxt;
	private ImageView voiceImg;
	private AnimationDrawable voiceAnimation;

	public ChatVoiceRightView(Context context) {
		super(context);
	}

	public ChatVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {

		initVoiceLayout();
		initDuration();
		((android.widget.LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;

		// The children are added in the reverse of the received row's order and end with the
		// avatar, so the state icon and progress bar sit on the far side of the bubble.
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(durationTxt);
		layout.addView(voiceLayout);
		layout.addView(avatar);

		initAnimation();
	}

	private void initDuration() {
		durationTxt = new TextView(getContext());
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		durationTxt.setTextColor(getResources().getColor(R.color.grey));
		params.rightMargin = pad;
		durationTxt.setLayoutParams(params);

	}

	private void initVoiceLayout() {
		voiceLayout = new FrameLayout(getContext());
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setBackgroundResource(R.drawable.chatto_bg);
		voiceLayout.setLayoutParams(params);
		initVoiceImg();

	}

	private void initVoiceImg() {
		int mWidth = Helper.dip2px(getContext(), 20);
		int mHeight = Helper.dip2px(getContext(), 25);
		voiceImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
		// Centred vertically and anchored to the right, the icon stays at the bubble's outer edge
		// as the bubble widens with duration.
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
		voiceLayout.addView(voiceImg, params);

	}

	private final void initAnimation() {
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f1), 300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f2), 300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f3), 300);
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, true);

	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		durationTxt.setText(String.format("%d\"", item.getDuration()));
		setLayoutLength(item.getDuration());
		// Both indicators are hidden first so that no state from an earlier item carries over.
		// After that, the bar is shown while sending and the state icon is shown on failure; any
		// other send type leaves both hidden.
		progressBar.setVisibility(View.GONE);
		stateImg.setVisibility(View.GONE);

		int type = item.getSendType();
		if (type == ChatState.PROGRESS.value) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (type == ChatState.FAIL.value) {
			stateImg.setVisibility(View.VISIBLE);
		}

		voiceLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onClickView(ChatVoiceRightView.this, position, item);
			}
		});
		voiceLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning false leaves the long press unconsumed, so the click listener also
				// fires when the finger lifts.
				return false;
			}
		});

	}

	private void setLayoutLength(int duration) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceLayout.getLayoutParams();
		// A zero duration falls back to fresh wrap-content params, so no width set for an earlier
		// item remains.
		if (duration == 0) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = VoiceUtil.getItemWidth(width, duration);
		}
		voiceLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void playAnimation() {
		voiceImg.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	@Override
	public void stopAnimation() {
		voiceAnimation.stop();
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
	}

	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void stopDownload() {
		// This uses INVISIBLE, unlike the GONE used on bind, so the bar keeps its space after a
		// download.
		progressBar.setVisibility(View.INVISIBLE);
	}

}
