/*
 * Shows a received video after the avatar as a frame holding the thumbnail, a centred play mark
 * and the length at bottom right. The frame is sized to the item's image dimensions by
 * setImageSize. Taps and long presses on the frame go to ChatCallBack.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.audiopaly.TimeUtil;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

/**
 * Row for an incoming video: its thumbnail with a play mark and the length (Duration in ms).
 */
public class ChatVideoLeftView extends ChatItemView {

	private FrameLayout videoLayout;
	private ImageView thumbView;
	private TextView durationTxt;

	public ChatVideoLeftView(Context context) {
		super(context);
	}

	public ChatVideoLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		videoLayout = new FrameLayout(getContext());
		videoLayout.setBackgroundResource(R.drawable.chatfrom_bg);
		// A square placeholder at a third of the screen width until setImageSize runs.
		videoLayout.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));

		thumbView = new ImageView(getContext());
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		videoLayout.addView(thumbView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		ImageView playView = new ImageView(getContext());
		playView.setImageResource(R.drawable.chat_video_play);
		// The play mark is four paddings square, 32 dp with the 8 dp base padding, centred over
		// the thumbnail.
		videoLayout.addView(playView, new FrameLayout.LayoutParams(pad * 4, pad * 4, Gravity.CENTER));

		durationTxt = new TextView(getContext());
		durationTxt.setTextColor(Color.WHITE);
		durationTxt.setPadding(pad / 2, 0, pad / 2, 0);
		videoLayout.addView(durationTxt, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));

		layout.addView(avatar);
		layout.addView(videoLayout);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		setImageSize(videoLayout, item);
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), thumbView, CustomImageLoader.CustomImageType.CHAT, null);
		// The duration is in milliseconds and is floored to whole seconds; 65400 ms becomes 65,
		// which is passed to TimeUtil.intToStr.
		int second = item.getDuration() / 1000;
		if (second > 0) {
			durationTxt.setText(TimeUtil.intToStr(second));
		} else {
			// Under one second the text is cleared, which also removes the length left by an
			// earlier item when the row is reused.
			durationTxt.setText("");
		}
		videoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onClickView(ChatVideoLeftView.this, position, item);
			}
		});
		videoLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click follows it.
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
	}
}
