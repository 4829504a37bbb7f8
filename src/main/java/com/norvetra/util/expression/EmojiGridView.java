/*
 * Lays out one page of emojis as a seven-column grid with 5dp spacing and a transparent selector.
 * setEmojiData installs an EmojiAdapter wired to this grid's own listener field. That listener
 * forwards taps to the listener registered through onEmojiClick.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableGridView;

import java.util.ArrayList;

public class EmojiGridView extends NonScrollableGridView {
	
	private EmojiAdapter adapter;

	private ArrayList<EmojiItem> faceList;

	private EmojiContainer.OnEmojiClickListener mOnEmojiClickListener;

	public EmojiGridView(Context context) {
		super(context);
		init();
	}

	public EmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		int spacing = Helper.dip2px(getContext(), 5);
		setNumColumns(7);
		setHorizontalSpacing(spacing);
		setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setVerticalSpacing(spacing);
		// Top and bottom padding are twice the side padding.
		setPadding(spacing, spacing * 2, spacing, spacing * 2);
	}

	public void setEmojiData(ArrayList<EmojiItem> faceList) {
		// A null list leaves the grid without an adapter and keeps the previous data.
		if (faceList != null) {
			this.faceList = faceList;
			adapter = new EmojiAdapter(faceList, onEmojiClickListener);
			setAdapter(adapter);
		}
	}

	EmojiContainer.OnEmojiClickListener onEmojiClickListener = new EmojiContainer.OnEmojiClickListener() {

		@Override
		public void onEmojiClick(EmojiItem item) {
			// Taps are forwarded only once data has been set and an outer listener exists.
			if (mOnEmojiClickListener != null && faceList != null) {
				mOnEmojiClickListener.onEmojiClick(item);
			}
		}
	};

	public void onEmojiClick(EmojiContainer.OnEmojiClickListener mOnEmojiClickListener) {
		this.mOnEmojiClickListener = mOnEmojiClickListener;
	}

}
