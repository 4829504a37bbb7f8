package com.norvetra.util.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * A vertical group of rows. Items are added with addBasicItem and drawn by commit(); the click
 * listener receives the index in the order the items were added.
 */
public class UITableView extends LinearLayout {
	private ArrayList<BasicItem> mItemList = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void addBasicItem(BasicItem item) {
		mItemList.add(item);
	}

	/**
	 * Builds one row per added item, replacing any rows drawn before.
	 */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItemList.size(); i++) {
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundResource(R.color.table_divider);
				addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			UISingleView itemView = new UISingleView(getContext(), null);
			itemView.setInfo(mItemList.get(i));
			final int index = i;
			itemView.setClickListener(new UISingleView.ClickListener() {
				@Override
				public void onClick(int position) {
					if (mClickListener != null) {
						mClickListener.onClick(index);
					}
				}
			});
			addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public interface ClickListener {
		public void onClick(int index);
	}

	public void setClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}
}
