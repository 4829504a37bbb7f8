/*
 * Builds a vertical list of clickable rows, one JxItemView per JxItem, and keeps each row's red
 * dot in step with its item. init creates the rows and picks each background by position.
 * setItemOnClick supplies the callback that each row's click forwards to, and updateBall lets
 * outside code flag one row by its type.
 */
package com.norvetra.activity.jx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 
 * item 容器
 *
 */
public class JxGroupView extends LinearLayout {

	/**
	 * Receives clicked items; it must be set through setItemOnClick before any row is clicked,
	 * because the click handler calls it without a null check.
	 */
	private JxGroupItemClick itemClick;

	public JxGroupView(Context context) {
		super(context);
	}

	public JxGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends rows without removing existing children, so calling it twice adds a second set of
	 * rows.
	 */
	public void init(ArrayList<JxItem> array) {
		final int total = array.size();
		for (int i = 0; i < total; i++) {
			final JxItem item = array.get(i);
			final JxItemView itemView = new JxItemView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(itemView, layoutParams);
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick.onItem(item);
					// The dot is refreshed after the callback, so a callback that changes the
					// item's message count is reflected on the row at once.
					itemView.updateBall();
				}
			});
			// Background by position: with 3 items, row 0 gets the first style, row 1 the middle
			// style and row 2 the bottom style; a single item gets the single style.
			if (total == 1) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_single);
			} else if (i == 0) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_first);
			} else if (i == total - 1) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_bottom);
			} else {
				itemView.setBackgroundResource(R.drawable.table_item_bg_middle);
			}
			itemView.setInfo(item);

		}
	}

	/**
	 * Only the first row whose type matches is changed: its count becomes 1 and the dot shows. If
	 * no row matches, nothing changes. The cast holds as long as rows are added only through init.
	 */
	public void updateBall(int itemType) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			JxItemView itemView = (JxItemView) this.getChildAt(i);
			if (itemView.getItemType() == itemType) {
				itemView.setBallNumber(1);
				itemView.updateBall();
				break;
			}
		}
	}

	public interface JxGroupItemClick {

		public void onItem(JxItem item);
	}

	public void setItemOnClick(JxGroupItemClick itemClick) {
		this.itemClick = itemClick;
	}

}
