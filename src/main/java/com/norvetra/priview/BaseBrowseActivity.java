/*
 * Base full-screen image browser. It loads a photo list and start position from the launching
 * intent or from saved state, shows them in a ViewPager through PhotoBrowseAdapter, and keeps a
 * top bar title in step with the page. Taps, long presses and page changes go to overridable hooks
 * (onImageClick, onImageLongClick, onImagePageSelected, firstTimeTitle), so subclasses can add
 * behaviour and fill the empty bottomLayout with their own controls. The list object is shared
 * with the adapter, so a subclass that changes it must notify mAdapter.
 */
package com.norvetra.priview;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomViewPager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BaseBrowseActivity extends BaseActivity {

	public static final String POSITION = "position";
	public static final String PHOTO_LIST = "PhotoList";


	protected ArrayList<BaseImage> photoList;
	protected TopBar mTopBar;
	protected CustomViewPager mViewPager;
	protected LinearLayout bottomLayout;
	protected PhotoBrowseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photo_browse_layout);
		int position;
		// A fresh start reads the intent, while a recreated activity reads what
		// onSaveInstanceState stored, so the list and page survive recreation. A missing position
		// falls back to page 0.
		if (savedInstanceState == null) {
			photoList = getIntent().getParcelableArrayListExtra(PHOTO_LIST);
			position = getIntent().getIntExtra(POSITION, 0);
		} else {
			photoList = savedInstanceState.getParcelableArrayList(PHOTO_LIST);
			position = savedInstanceState.getInt(POSITION, 0);
		}
		initLayout(position);
	}
	
	private void initLayout(int position) {
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_option_layout);
		mTopBar = (TopBar) findViewById(R.id.image_preview_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				// The back arrow takes the same path as the system back key, so subclass overrides
				// of onBackPressed apply to it.
				onBackPressed();
			}
		});
		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		// The listener is attached before setCurrentItem, so a nonzero start position can already
		// reach onPageSelected and the subclass hooks during onCreate.
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		mAdapter = new PhotoBrowseAdapter(this, photoList, mOnViewTapListener,mOnLongClickListener);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		// Page 0 is the pager's initial item, so selecting it fires no page change; the title for
		// the start page is set directly here.
		firstTimeTitle(position);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(PHOTO_LIST, photoList);
		// Stores the page being viewed, not the original start position.
		outState.putInt(POSITION, mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void main() {
		
	}

	PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
		
		@Override
		public void onViewTap(View view, float x, float y) {
			int index = mViewPager.getCurrentItem();
			onImageClick(index);
		}
	};
	
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int index = mViewPager.getCurrentItem();
			onImageLongClick(index);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Helper.log("ViewPage.size:"+mViewPager.getChildCount()+"  onPageSelected:"+position);
			// Example: position 2 in a list of 5 gives "3/5". The hook runs after this, so a
			// subclass can replace the title.
			mTopBar.setTitle((position + 1) + "/" + photoList.size());
			onImagePageSelected(position);
			// Returns the newly shown page's big image to unzoomed scale.
			mAdapter.resetView(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	protected void onImageLongClick(int currentPosition) {
		
	}
	
	/**
	 * The default tap closes the browser.
	 */
	protected void onImageClick(int currentPosition) {
		onBackPressed();
	}

	protected void firstTimeTitle(int currentPosition) {
		mTopBar.setTitle((currentPosition + 1) + "/" + photoList.size());
	}
	
	protected void onImagePageSelected(int currentItem) {
		
	}
	
	
}
