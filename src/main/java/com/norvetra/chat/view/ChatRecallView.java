/*
 * Shows a recall notice as grey, centred text in the middle of the row, with no avatar, bubble or
 * state views. setInfo still sets listeners on the shared avatar and failed icon, but this row
 * never adds them to the layout.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.ihimee.chs.R;

/**
 * Row for a recalled message: the notice text centred, for either side.
 */
public class ChatRecallView extends ChatItemView {

	private TextView contentTxt;

	public ChatRecallView(Context context) {
		super(context);
	}

	public ChatRecallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		contentTxt = new TextView(getContext());
		contentTxt.setTextColor(getResources().getColor(R.color.grey));
		contentTxt.setGravity(Gravity.CENTER);
		((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(contentTxt);
	}

	@Override
	void setDetailsInfo(int position, ChatItem item, ChatCallBack chatCallBack) {
		// Shows only the item's content; position and callback are not used here.
		contentTxt.setText(item.getContent());
	}
}
