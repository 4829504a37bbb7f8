/*
 * Builds and binds the chat row for a received voice message. The avatar, a bubble holding a
 * speaker icon, the duration text, an unread marker and a progress bar are added to the inherited
 * layout. setDetailsInfo fills these views from a ChatItem and passes taps to the ChatCallBack.
 * The bubble's width grows with the message length through VoiceUtil.getItemWidth. playAnimation
 * and stopAnimation switch the icon between a looping three-frame animation and its still last
 * frame.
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
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class ChatVoiceLeftView extends ChatItemView implements ChatPlayManager.IPlayListener {

	private FrameLayout voiceLayout;
	private TextView durationTxt;
	private ImageView voiceImg, unReadView;
	private AnimationDrawable voiceAnimation;

	public ChatVoiceLeftView(Context context) {
		super(context);
	}

	public ChatVoiceLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		// The bubble and the duration text must exist before the add calls below. The add order
		// sets the order of the children in layout, and the avatar comes first for incoming
		// messages.
		initVoiceLayout();
		initDuration();

		unReadView = new ImageView(getContext());
		unReadView.setImageResource(R.drawable.new_bg);
		// The marker is a pad-by-pad square, centred vertically and kept pad away from the
		// duration text on its left.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pad, pad);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(pad, 0, 0, 0);

		layout.addView(avatar);
		layout.addView(voiceLayout);
		layout.addView(durationTxt);
		layout.addView(unReadView, params);
		layout.addView(progressBar);

		initAnimation();
	}

	private void initVoiceLayout() {
		voiceLayout = new FrameLayout(getContext());
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceLayout.setBackgroundResource(R.drawable.chatfrom_bg);
		voiceLayout.setLayoutParams(params);
		initVoiceImg();

	}

	private void initVoiceImg() {
		int mWidth = Helper.dip2px(getContext(), 20);
		int mHeight = Helper.dip2px(getContext(), 25);
		voiceImg = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight, Gravity.CENTER_VERTICAL);

		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
		voiceLayout.addView(voiceImg, params);

	}

	private void initDuration() {
		durationTxt = new TextView(getContext());
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = pad;
		durationTxt.setTextColor(getResources().getColor(R.color.grey));
		durationTxt.setLayoutParams(params);

	}

	private final void initAnimation() {
		// Each frame runs 300 ms and setOneShot(false) makes the frames loop, so one cycle of the
		// waves takes 900 ms until stop is called.
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1), 300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2), 300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3), 300);
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, true);

	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {

		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		// The duration is shown followed by a double quote mark, so 12 appears as 12".
		durationTxt.setText(String.format("%d\"", item.getDuration()));

		setLayoutLength(item.getDuration());

		if (item.isUnRead()) {
			unReadView.setVisibility(View.VISIBLE);
		} else {
			unReadView.setVisibility(View.GONE);
		}
		voiceLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The marker is hidden before the callback runs, so the row shows as read at once.
				unReadView.setVisibility(View.GONE);
				chatCallBack.onClickView(ChatVoiceLeftView.this, position, item);
			}
		});

		voiceLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning false leaves the long press unconsumed, so Android also delivers the
				// click above when the finger lifts.
				return false;
			}
		});
	}

	private void setLayoutLength(int duration) {
		 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceLayout.getLayoutParams();
		// A zero duration gets fresh wrap-content params, so no width from an earlier item is
		// kept. Any other duration takes its width from VoiceUtil using the inherited width. With
		// a width of 720 the base is 120 and each step is 15, so 5 s gives 195 and 25 s gives 300.
		if (duration == 0) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = VoiceUtil.getItemWidth(width, duration);
		}
		voiceLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void hideUnRead() {
		unReadView.setVisibility(View.GONE);
	}

	@Override
	public void playAnimation() {
		// The animation becomes the icon before it starts. stopAnimation puts back the still f3
		// frame that the icon showed at first.
		voiceImg.setImageDrawable(voiceAnimation);		
		voiceAnimation.start();

	}

	@Override
	public void stopAnimation() {
		voiceAnimation.stop();
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);

	}

	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void stopDownload() {
		// INVISIBLE keeps the bar's space, so the row does not shift when a download ends.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
