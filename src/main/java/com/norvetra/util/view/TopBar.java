/*
 * A title bar that inflates a layout holding a bold title and, on each side, an image button and a
 * text button. The constructor reads the title, each side's image, text and visibility from XML
 * attributes and fills in the views. setLeftVisible and setRightVisible then settle which view
 * shows: the text view when it has content, otherwise the image. Both views on a side share one
 * listener that forwards clicks to the TopBarClickListener if one is set.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

public class TopBar extends LinearLayout {

	private TextView title;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private TextView leftView;
	private TextView rightView;
	private TopBarClickListener topBarClickListener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);

		// Left is visible by default and right is hidden by default. A resource value of -1
		// means no image.
		String titleStr = ta.getString(R.styleable.TopBar_topbarTitle);
		int leftBackground = ta.getResourceId(R.styleable.TopBar_leftBackground, -1);
		boolean leftVisible = ta.getBoolean(R.styleable.TopBar_leftVisible, true);
		String leftText = ta.getString(R.styleable.TopBar_leftText);
		int rightBackground = ta.getResourceId(R.styleable.TopBar_rightBackground, -1);
		boolean rightVisible = ta.getBoolean(R.styleable.TopBar_rightVisible, false);
		String rightText = ta.getString(R.styleable.TopBar_rightText);

		// All attribute values are already copied into locals, so the array can be recycled before
		// inflating.
		ta.recycle();

		// The layout is inflated without a parent and then added with MATCH_PARENT by WRAP_CONTENT
		// params, so those params decide the size.
		View mContainer = LayoutInflater.from(getContext()).inflate(R.layout.topbar_layout, null);

		title = (TextView) mContainer.findViewById(R.id.topbar_title_view);
		leftBtn = (ImageView) mContainer.findViewById(R.id.topbar_left_view_btn);
		leftView = (TextView) mContainer.findViewById(R.id.topbar_left_text_btn);
		rightBtn = (ImageView) mContainer.findViewById(R.id.topbar_right_view_btn);
		rightView = (TextView) mContainer.findViewById(R.id.topbar_right_text_btn);
		
		title.setTypeface(Typeface.DEFAULT_BOLD);

		if (!TextUtils.isEmpty(titleStr))
			title.setText(titleStr);
		
		// Text already present in the layout counts as well, so a left text from the XML layout
		// keeps the text button.
		if(TextUtils.isEmpty(leftView.getText())&&TextUtils.isEmpty(leftText)){//没有设置左边的文字
			if(leftBackground != -1){
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setImageResource(leftBackground);
			}
		}else{
			if(!TextUtils.isEmpty(leftText)){
				leftView.setText(leftText);
			}
			leftView.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(rightText)) {
			rightView.setText(rightText);
			rightView.setVisibility(View.VISIBLE);
		}else if(rightBackground != -1){
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setImageResource(rightBackground);
		}

		leftView.setOnClickListener(leftBtnListener);
		leftBtn.setOnClickListener(leftBtnListener);
		rightView.setOnClickListener(rightBtnListener);
		rightBtn.setOnClickListener(rightBtnListener);

		// These calls override the visibility set above. For example, a rightText with
		// rightVisible left at false hides both right views. With leftVisible true, no text and no
		// leftBackground, leftBtn still shows whatever image the layout gives it.
		setLeftVisible(leftVisible);
		setRightVisible(rightVisible);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContainer, params);
	}

	public void setTitle(String titleStr) {
		// A null or empty title clears the label.
		String s = TextUtils.isEmpty(titleStr)?"":titleStr;
		title.setText(s);
	}
	
	public TextView getTitleView(){
		return this.title;
	}

	/**
	 * The text view is left as it is, so both left views can be visible after this call.
	 */
	public void setLeftBackground(int leftBackground) {
		leftBtn.setImageResource(leftBackground);
		leftBtn.setVisibility(View.VISIBLE);
	}

	public void setRightBackground(int rightBackground) {
		rightBtn.setImageResource(rightBackground);
		rightBtn.setVisibility(View.VISIBLE);
	}

	public void setTopBarClickListener(TopBarClickListener topBarClickListener) {
		this.topBarClickListener = topBarClickListener;
	}

	/**
	 * The choice reads the text view's current content, so setting text first with setRightBtnText
	 * makes the text button the one shown.
	 */
	public void setRightVisible(boolean rightVisible) {
		if (rightVisible) {
			if (!TextUtils.isEmpty(rightView.getText())) {
				rightView.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			} else {
				rightView.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
			}
		} else {
			rightView.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
		}
	}

	public void setLeftVisible(boolean leftVisible) {
		if (leftVisible) {
			if (!TextUtils.isEmpty(leftView.getText())) {
				leftView.setVisibility(View.VISIBLE);
				leftBtn.setVisibility(View.GONE);
			} else {
				leftView.setVisibility(View.GONE);
				leftBtn.setVisibility(View.VISIBLE);
			}
		} else {
			leftView.setVisibility(View.GONE);
			leftBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the text button and hides the image regardless of an earlier setLeftVisible(false).
	 */
	public void setLeftBtnText(CharSequence text) {
		leftView.setText(text);
		leftView.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.GONE);
	}

	public void setRightBtnText(CharSequence text) {
		rightView.setText(text);
		rightView.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}

	/**
	 * Same as the CharSequence version, but the text comes from a string resource id.
	 */
	public void setRightBtnText(int resid) {
		rightView.setText(resid);
		rightView.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}

	public void setLeftTextColor(int color) {
		leftView.setTextColor(color);
	}

	public void setRightTextColor(int color) {
		rightView.setTextColor(color);
	}

	/**
	 * Shared by leftView and leftBtn; a click does nothing until setTopBarClickListener has been
	 * called.
	 */
	View.OnClickListener leftBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (topBarClickListener != null) {
				topBarClickListener.leftBtnClick();
			}
		}
	};

	/**
	 * Shared by rightView and rightBtn, with the same null check.
	 */
	View.OnClickListener rightBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (topBarClickListener != null) {
				topBarClickListener.rightBtnClick();
			}
		}
	};

}
