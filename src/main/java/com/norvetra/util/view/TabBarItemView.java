/*
 * A tab bar cell that inflates a layout with a background image, an icon, a label and a badge, and
 * configures them from XML attributes. Each image view keeps a normal and a pressed resource id.
 * setChecked swaps the label color and those ids, but only on image views that are currently
 * visible, so a view hidden for lack of a normal resource stays hidden. setMessageTotal shows the
 * badge whenever the count is positive.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ihimee.chs.R;

public class TabBarItemView extends FrameLayout {

	private int backgroundNor;
	private int backgroundPress;
	private int srcNor;
	private int srcPress;
	private int textColorNor;
	private int textColorPress;
	private boolean checked;
	private ImageView backgroundView;
	private ImageView iconView;
	private TextView textView;
	private TextView newView;
	private int messageTotal;

	public TabBarItemView(Context context) {
		super(context);
		inflaterView();
	}

	public TabBarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflaterView();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBar_Item);
		// A value of -1 means absent and hides that view.
		backgroundNor = typedArray.getResourceId(R.styleable.TabBar_Item_backgroundNor, -1);
		backgroundPress = typedArray.getResourceId(R.styleable.TabBar_Item_backgroundPress, -1);
		srcNor = typedArray.getResourceId(R.styleable.TabBar_Item_iconNor, -1);
		srcPress = typedArray.getResourceId(R.styleable.TabBar_Item_iconPress, -1);
		// This local shadows the field; setChecked stores it in the field below.
		boolean checked = typedArray.getBoolean(R.styleable.TabBar_Item_itemChecked, false);
		// Both colors are the same value, so checking or unchecking leaves the label color
		// unchanged.
		textColorNor = 0xFF888888;
		textColorPress = 0xFF888888;

		setText(typedArray.getString(R.styleable.TabBar_Item_itemText));
		// These calls must come before setChecked and setIconParams, which read the visibility
		// they set.
		setBackgroundImageResource(backgroundNor);
		setImageResource(srcNor);
		setChecked(checked);
		// An unspecified size falls back to MATCH_PARENT.
		int width = typedArray.getDimensionPixelSize(R.styleable.TabBar_Item_iconWidth, LayoutParams.MATCH_PARENT);
		int height = typedArray.getDimensionPixelSize(R.styleable.TabBar_Item_iconHeight, LayoutParams.MATCH_PARENT);
		// Only image views made visible above get the size.
		setIconParams(width, height);
		typedArray.recycle();
	}

	private void inflaterView() {
		LayoutInflater.from(getContext()).inflate(R.layout.tabbar_item_view, this, true);
		backgroundView = (ImageView) findViewById(R.id.icon_bg_view);
		iconView = (ImageView) findViewById(R.id.icon_view);
		textView = (TextView) findViewById(R.id.text_view);
		newView = (TextView) findViewById(R.id.tab_new_view);
		setMessageTotal(0);
	}

	private void setText(String text) {
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void setBackgroundImageResource(int resId) {
		if (resId == -1) {
			backgroundView.setVisibility(View.GONE);
		} else {
			backgroundView.setImageResource(resId);
			backgroundView.setVisibility(View.VISIBLE);
		}
	}

	private void setImageResource(int resId) {
		if (resId == -1) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(resId);
			iconView.setVisibility(View.VISIBLE);
		}
	}

	private void setIconParams(int iWidth, int iHeight) {
		if (backgroundView.getVisibility() == View.VISIBLE) {
			backgroundView.getLayoutParams().width = iWidth;
			backgroundView.getLayoutParams().height = iHeight;
		}
		if (iconView.getVisibility() == View.VISIBLE) {
			iconView.getLayoutParams().width = iWidth;
			iconView.getLayoutParams().height = iHeight;
		}
	}

	/**
	 * With checked true, a visible icon switches to srcPress, and the background to
	 * backgroundPress. If the chosen id is -1, setImageResource hides that view, and it stays
	 * hidden on later calls.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		textView.setTextColor(checked ? textColorPress : textColorNor);
		backgroundView.isShown();
		if (backgroundView.getVisibility()==View.VISIBLE) {
			setBackgroundImageResource(checked ? backgroundPress : backgroundNor);
		}
		
		if(iconView.getVisibility() == View.VISIBLE){
			setImageResource(checked ? srcPress: srcNor);
		}
	}

	public void setMessageTotal(int total) {
		this.messageTotal = total;
		// INVISIBLE keeps the badge's layout space, so the cell does not shift when a count
		// appears.
		newView.setVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
	}

}
