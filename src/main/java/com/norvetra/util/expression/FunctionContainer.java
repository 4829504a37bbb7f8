/*
 * Shows a grid of function entries, each with an icon and a name, and reports taps to an
 * IFunctionListener. The layout is inflated directly into this view at construction. setAdapter
 * must then be called with the items; each call replaces the grid's adapter with a new one built
 * on the given list. Rows reuse a holder of their child views, and every bind installs a click
 * handler for the item now shown.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.List;

public class FunctionContainer extends LinearLayout {

	private GridView mGridVeiw;

	private IFunctionListener mIFunctionListener;

	public FunctionContainer(Context context) {
		super(context);
		initView();
	}

	public FunctionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the inflated layout directly, so no explicit addView
		// is needed.
		LayoutInflater.from(getContext()).inflate(R.layout.function_viewpage, this);
		mGridVeiw = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * The list is kept as given; a null list would fail on the first getCount call.
	 */
	public void setAdapter(List<FunsItem> dataList) {
		FunsAdapter mFunsAdapter = new FunsAdapter(dataList);
		mGridVeiw.setAdapter(mFunsAdapter);
	}

	/**
	 * The listener is read at tap time, so it may be set before or after setAdapter.
	 */
	public void onClickFunction(IFunctionListener l) {
		mIFunctionListener = l;
	}

	class FunsAdapter extends BaseAdapter {

		private List<FunsItem> dataList;

		FunsAdapter(List<FunsItem> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			FunsHander mFunsHander;
			// The holder is created only for a new row, so findViewById runs once per row instead
			// of on every bind.
			if (v == null) {
				mFunsHander = new FunsHander();
				v = LayoutInflater.from(getContext()).inflate(R.layout.emoji_item_apps, null);
				mFunsHander.iconView = (ImageView) v.findViewById(R.id.image_icon);
				mFunsHander.nameView = (TextView) v.findViewById(R.id.title_view);
				v.setTag(mFunsHander);
			} else {
				mFunsHander = (FunsHander) v.getTag();
			}
			final FunsItem mFunsItem = dataList.get(position);
			mFunsHander.iconView.setImageResource(mFunsItem.getIconId());
			mFunsHander.nameView.setText(mFunsItem.getNameId());
			
			// Reset on every bind because a recycled row may now show a different item than its
			// last click handler captured.
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mIFunctionListener != null) {
						mIFunctionListener.onClickFunction(mFunsItem);
					}
				}
			});
			
			return v;
		}
	}

	class FunsHander {
		public ImageView iconView;
		public TextView nameView;
	}

	public interface IFunctionListener {
		public void onClickFunction(FunsItem mFunsItem);
	}
}
