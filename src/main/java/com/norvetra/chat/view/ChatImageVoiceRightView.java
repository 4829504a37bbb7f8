/*
 * Shows the user's own picture with a voice clip as a frame holding the thumbnail, a speaker icon
 * at bottom left and the clip length at bottom right. The whole row is right-aligned, with the
 * failed icon and progress bar before the frame and the avatar last. Taps on the icon and on the
 * picture go to different ChatCallBack methods. As a play listener, the row animates the icon
 * while the clip plays and reuses the progress bar as the download indicator.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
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
import com.ihimee.chs.R;

/**
 * Row for an outgoing image with voice: the picture, and a speaker icon on it that plays the voice.
 * ChatPlayManager animates the icon while the voice plays.
 */
public class ChatImageVoiceRightView extends ChatItemView implements ChatPlayManager.IPlayListener {

	private FrameLayout imageLayout;
	private ImageView imageView;
	private ImageView voiceImg;
	private TextView durationTxt;
	private AnimationDrawable voiceAnimation;

	public ChatImageVoiceRightView(Context context) {
		super(context);
	}

	public ChatImageVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		imageLayout = new FrameLayout(getContext());
		imageLayout.setBackgroundResource(R.drawable.chatto_bg);
		// Starts square at a third of the screen width; setImageSize later reshapes it to the
		// picture's aspect.
		imageLayout.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));

		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		voiceImg = new ImageView(getContext());
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
		// The speaker icon is three paddings square, 24 dp with the 8 dp base padding.
		imageLayout.addView(voiceImg, new FrameLayout.LayoutParams(pad * 3, pad * 3, Gravity.LEFT | Gravity.BOTTOM));

		durationTxt = new TextView(getContext());
		durationTxt.setTextColor(Color.WHITE);
		durationTxt.setPadding(pad / 2, 0, pad / 2, 0);
		imageLayout.addView(durationTxt, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;

		// Views are added left to right, so the state views sit before the picture and the avatar
		// ends up outermost on the right.
		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(imageLayout);
		layout.addView(avatar);

		// Built during layout setup so the drawable already exists when the first play callback
		// arrives.
		initAnimation();
	}

	private void initAnimation() {
		voiceAnimation = new AnimationDrawable();
		// Each frame lasts 300 ms, so one pass through the three frames takes 900 ms.
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f1), 300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f2), 300);
		voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatto_voice_playing_f3), 300);
		// Keeps cycling until stopAnimation stops it.
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, true);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		// Resets the progress bar and failed icon from the item's send type before the content is
		// filled in.
		setSendState(item);
		setImageSize(imageLayout, item);
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), imageView, CustomImageLoader.CustomImageType.CHAT, null);
		// Shows the length followed by a double quote; a duration of 12 becomes 12".
		durationTxt.setText(String.format("%d\"", item.getDuration()));
		// The icon is a child of imageLayout with its own listener, so a tap on the icon reports
		// onImageVoiceIconClick and not onClickView.
		voiceImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onImageVoiceIconClick(ChatImageVoiceRightView.this, position, item);
			}
		});
		imageLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onClickView(ChatImageVoiceRightView.this, position, item);
			}
		});
		imageLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
	}

	@Override
	public void playAnimation() {
		voiceImg.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	@Override
	public void stopAnimation() {
		// Stops the loop and puts back the last frame as a still image, the one set in
		// initBelowLayout.
		voiceAnimation.stop();
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
	}

	@Override
	public void startDownload() {
		// This is the same bar setSendState shows for a pending send, so a download and a pending
		// send look alike.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopDownload() {
		// INVISIBLE keeps the bar's space, so the picture does not shift when a download ends.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
