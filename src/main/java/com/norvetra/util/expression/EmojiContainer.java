/*
 * Builds a paged emoji panel: one EmojiGridView per page from the EmojiUtil singleton, shown in a
 * ViewPager with a FlowIndicator that tracks the current page. A tap travels from EmojiAdapter to
 * the grid's listener, then to this class's onEmojiClickListener field, and finally to the
 * listener set through onEmojiClick. Every link reads its target at tap time, so the outer
 * listener can be set any time after construction.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.MyPagerAdapter;
import com.norvetra.util.Helper;
import com.norvetra.util.view.FlowIndicator;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class EmojiContainer extends LinearLayout {

	/**
	 * 表情引用
	 * */
	private ArrayList<View> viewList;
	/**
	 * 表情容器
	 * */
	private LinearLayout mContainerLayout;
	/**
	 * 表情滑动页面适配器
	 * */
	private MyPagerAdapter mAdapter;
	/**
	 * 表情滑动控件
	 * */
	private ViewPager mViewPager;
	/**
	 * 用于显示当前页数索引
	 * */
	private FlowIndicator mFlowIndicator;

	private OnEmojiClickListener mOnEmojiClickListener;

	public EmojiContainer(Context context) {
		super(context);
		initView();
	}

	public EmojiContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// The layout is inflated without a parent, so its root layout params are dropped; addView
		// below supplies width and height instead.
		mContainerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.emoji_viewpage, null);
		mViewPager = (ViewPager) mContainerLayout.findViewById(R.id.emoji_vpager);
		mFlowIndicator = (FlowIndicator) mContainerLayout.findViewById(R.id.emoji_point);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mContainerLayout, params );
		
		// This relies on the onEmojiClickListener field already being set; instance field
		// initializers run right after super(), before initView.
		initEmojiData();
	}

	/**
	 * 載入表情
	 * */
	private void initEmojiData() {
		ArrayList<ArrayList<EmojiItem>> baseList = EmojiUtil.getInstance(getContext()).getEmojiList();

		// If parsing gave no data, no pages are built, the pager gets no adapter and the indicator
		// count is never set.
		if (baseList != null) {
			viewList = new ArrayList<View>(baseList.size());
			for (int i = 0; i < baseList.size(); i++) {
				final ArrayList<EmojiItem> faceList = baseList.get(i);
				EmojiGridView emojiView = new EmojiGridView(getContext());
				emojiView.setEmojiData(faceList);
				// Every page reports taps to the same container-level listener, so the outer
				// listener does not need to know which page was tapped.
				emojiView.onEmojiClick(onEmojiClickListener);
				viewList.add(emojiView);
			}
			initViewPager(viewList);
		}
	}
	
	/**
	 * Reserves room for three rows of cells plus four padding units. Cell width uses the same
	 * seven-column formula as EmojiAdapter, so the rows fit the cells.
	 */
	private int getViewPagerHeight() {
		// 三行表情及其间距的高度
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		
		int padding = Helper.dip2px(getContext(), 5);
		int width = (dm.widthPixels - 8 * padding) / 7;
		
		// Example: padding 10 px on a 1080 px screen gives width 142 and height 40 + 426 = 466 px.
		int height = padding * 4 + width * 3;
		
		return height;
	}
	
	/**
	 * 填充表情栏
	 * */
	private void initViewPager(final ArrayList<View> mViewList) {
		int height = getViewPagerHeight();
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		mViewPager.setLayoutParams(params);
		
		mAdapter = new MyPagerAdapter(mViewList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the dot indicator in step with the page the user has swiped to.
				mFlowIndicator.setSeletion(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// viewList is the same list passed in as mViewList, so the indicator shows one dot per
		// page.
		mFlowIndicator.setCount(viewList.size());
	}
	

	/**
	 * Forwards taps from every page to the externally set listener and drops them while none is
	 * set.
	 */
	OnEmojiClickListener onEmojiClickListener = new OnEmojiClickListener() {

		@Override
		public void onEmojiClick(EmojiItem mFaceItem) {
			if (mOnEmojiClickListener != null) {
				mOnEmojiClickListener.onEmojiClick(mFaceItem);
			}
		}
	};

	public void onEmojiClick(OnEmojiClickListener mOnEmojiClickListener) {
		this.mOnEmojiClickListener = mOnEmojiClickListener;
	}

	public interface OnEmojiClickListener {
		public void onEmojiClick(EmojiItem mFaceItem);
	}
}
