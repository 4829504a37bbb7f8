/*
 * Builds and binds the incoming text-message row on top of ChatItemView: initBelowLayout creates
 * the bubble and adds the avatar and the bubble to the inherited layout, and setDetailsInfo fills
 * them for one ChatItem.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

/**
 * Row for an incoming text message; emoji keys are shown as images.
 */
public class ChatContentLeftView extends ChatItemView {

	private TextView contentTxt;

	public ChatContentLeftView(Context context) {
		super(context);
	}

	public ChatContentLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		contentTxt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Bubble width is capped at three fifths of the inherited width; with width 1080 the text
		// wraps at 648.
		contentTxt.setMaxWidth(width * 3 / 5);
		contentTxt.setBackgroundResource(R.drawable.chatfrom_bg);
		contentTxt.setTextColor(getResources().getColor(android.R.color.black));
		contentTxt.setLayoutParams(params);

		layout.addView(avatar);
		layout.addView(contentTxt);
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		contentTxt.setText(EmojiUtil.getInstance(getContext()).formatTextEomji(item.getContent(), contentTxt.getTextSize()));
		// The listener is replaced on each bind, so a recycled row reports the item it now shows.
		contentTxt.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatCallBack.onLongClickView(item);
				// Returning true consumes the long press, so no click is delivered to the bubble
				// as well.
				return true;
			}
		});
	}
}
