/*
 * Draws one list row with a 25dp icon on the left, a single-line title to its right, a red dot
 * after the title, and an arrow pinned to the right edge. The child views are built once in the
 * constructor, and setInfo binds a JxItem. updateBall, getBallNumber, setBallNumber and
 * getItemType all read or write that bound item, so setInfo must be called before the last three
 * are used.
 */
package com.norvetra.activity.jx.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 * 
 * 目录 item
 *
 */
public class JxItemView extends RelativeLayout {

	/**
	 * Bound item, null until setInfo is called; updateBall checks for null, but the other
	 * accessors dereference it directly.
	 */
	private JxItem item;

	/**
	 * Fixed ids let the RelativeLayout rules refer to siblings: the title sits RIGHT_OF
	 * LEFT_IMG_ID, and the dot sits RIGHT_OF TITLE_ID.
	 */
	private static final int LEFT_IMG_ID = 1;
	private static final int RIGHT_ID = 2;
	private static final int TITLE_ID = 3;
	private ImageView ballView;
	private TextView titleTxt;
	private ImageView leftImage;
	private ImageView rightImage;

	public JxItemView(Context context) {
		super(context);
		init();
	}

	public JxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The 48dp minimum height is converted to pixels for the screen density.
		int height = Helper.dip2px(getContext(), 48);
		this.setMinimumHeight(height);
		initLeftImage();
		initRightImage();
		initTitleTxt();
		initBallView();
	}

	private void initLeftImage() {
		leftImage = new ImageView(getContext());
		leftImage.setId(LEFT_IMG_ID);
		int itemWidth = Helper.dip2px(getContext(), 25);
		RelativeLayout.LayoutParams rl_rel = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
		int margin = Helper.dip2px(getContext(), 10);
		// The icon gets 10dp margins on the left, top and bottom and none on the right; the
		// title's own 15dp left margin supplies that gap.
		rl_rel.setMargins(margin, margin, 0, margin);
		rl_rel.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl_rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		this.addView(leftImage, rl_rel);
	}

	private void initTitleTxt() {
		titleTxt = new TextView(getContext());
		titleTxt.setId(TITLE_ID);
		RelativeLayout.LayoutParams rl_rel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_rel.addRule(RelativeLayout.RIGHT_OF, LEFT_IMG_ID);
		rl_rel.addRule(RelativeLayout.CENTER_VERTICAL);
		int margin = Helper.dip2px(getContext(), 15);
		rl_rel.setMargins(margin, 0, 0, 0);
		this.addView(titleTxt, rl_rel);

		int color = Color.parseColor("#FF333333");
		titleTxt.setTextColor(color);
		titleTxt.setTextSize(16);
		titleTxt.setSingleLine(true);
		// A long title is kept to one line and cut with an ellipsis at its end, so the row height
		// stays fixed.
		titleTxt.setEllipsize(TextUtils.TruncateAt.END);
	}

	private void initBallView() {
		ballView = new ImageView(getContext());
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.RIGHT_OF, TITLE_ID);
		mParams.addRule(RelativeLayout.CENTER_VERTICAL);
		int margin = Helper.dip2px(getContext(), 10);
		mParams.setMargins(margin, getTop(), getRight(), getBottom());
		this.addView(ballView, mParams);
		ballView.setImageResource(R.drawable.tab_new_bg);
		// The dot starts hidden; only updateBall, through setBall, shows it once an item with
		// messages is bound.
		ballView.setVisibility(View.GONE);
	}

	private void initRightImage() {
		rightImage = new ImageView(getContext());
		rightImage.setId(RIGHT_ID);
		RelativeLayout.LayoutParams rl_rel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_rel.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightImage.setImageResource(R.drawable.course_right);
		this.addView(rightImage, rl_rel);
	}

	/**
	 * 设置item 标题，图片
	 * 
	 * @param item
	 */
	public void setInfo(JxItem item) {
		this.item = item;
		titleTxt.setText(item.getTitle());
		// The shared loader fetches the icon from the item's URL into leftImage.
		CustomImageLoader.getInstance().downLoad(item.getImageURL(), leftImage);
		updateBall();
	}

	/**
	 * 更新小红点
	 */
	public void updateBall() {
		// With no item bound, nothing changes. Otherwise any positive count shows the dot: a count
		// of 3 shows it, and 0 or a negative value hides it.
		if (item != null) {
			setBall(item.getMessageNum() > 0);
		}
	}

	public int getBallNumber() {
		return item.getMessageNum();
	}

	/**
	 * Changes only the item's count; call updateBall afterwards to make the dot match, as
	 * JxGroupView.updateBall does.
	 */
	public void setBallNumber(int ballNumber) {
		item.setMessageNum(ballNumber);
	}

	public int getItemType() {
		return item.getType();
	}

	private void setBall(boolean visible) {
		if (visible) {
			ballView.setVisibility(View.VISIBLE);
		} else {
			ballView.setVisibility(View.GONE);
		}
	}
}
