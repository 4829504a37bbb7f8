package com.norvetra;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views. With a click listener, tapping any page calls it.
 */
public class MyPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;
	private View.OnClickListener mOnClickListener;

	public MyPagerAdapter(ArrayList<View> views) {
		this.mViews = views;
	}

	public MyPagerAdapter(ArrayList<View> views, View.OnClickListener onClickListener) {
		this.mViews = views;
		this.mOnClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		if (mOnClickListener != null) {
			view.setOnClickListener(mOnClickListener);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
