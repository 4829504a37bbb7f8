/*
 * Shows emoji items as square image buttons in a grid and passes taps on to a listener. Each cell
 * is sized from the screen so that seven cells and eight 5dp gaps fill the width. Recycled cells
 * reuse their button and only get a new image and click handler.
 */
package com.norvetra.util.expression;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * The list and the listener are kept as given; the listener may be null, and taps are then
 * ignored.
 */
public class EmojiAdapter extends BaseAdapter {
	private ArrayList<EmojiItem> datas;

	private EmojiContainer.OnEmojiClickListener mOnEmojiClickListener;

	public EmojiAdapter(ArrayList<EmojiItem> list,
			EmojiContainer.OnEmojiClickListener onFaceClickListener) {
		this.datas = list;
		this.mOnEmojiClickListener = onFaceClickListener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		ImageButton imageView;
		if (convertView == null) {
			imageView = new ImageButton(parent.getContext());
			DisplayMetrics dm = parent.getContext().getResources()
					.getDisplayMetrics();
			
			// Converts 5dp to pixels, rounding to nearest; at density 2 this gives (int)(10 + 0.5)
			// = 10.
			int padding = (int) (5 * dm.density + 0.5f);
			// Example: with a 1080 px wide screen and padding 10, (1080 - 80) / 7 = 142 px per
			// cell, with the remainder dropped by integer division.
			int width = (dm.widthPixels - 8 * padding) / 7;
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.emoji_item_bg);
			rootView = imageView;
			// The button is its own tag, so a recycled convertView can be cast straight back to
			// the button.
			rootView.setTag(imageView);
		} else {
			rootView = convertView;
			
			imageView = (ImageButton) rootView.getTag();
		}
		
		final EmojiItem item = datas.get(position);
		imageView.setImageResource(item.getValue());
		// A new handler is set on every bind because a recycled button may now show a different
		// item, and the handler must capture the current one.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnEmojiClickListener != null) {
					mOnEmojiClickListener.onEmojiClick(item);
				}
			}
		});
		return rootView;
	}
}
