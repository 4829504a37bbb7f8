/*
 * One table row built from table_item: icon, title, subtitle, right-hand subtitle, unread badge
 * and a chevron. The constructor fills the row from UITableView XML attributes, and setInfo later
 * rebinds it from a BasicItem. The whole row is clickable and reports each click to the
 * ClickListener with position 0. All three setUnRead overloads drive the same badge view, with
 * text, a 12dp size, or a count capped at "99+".
 */
package com.norvetra.util.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

public class UISingleView extends LinearLayout {
	private TextView titleView;
	private TextView subTitleView;
	private ImageView rightArrows;
	private ImageView photoView;
	private ClickListener mClickListener;
	private TextView unRead;
	private TextView rightSubtitle;

	public UISingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run first, since every field used below except rightArrows is set by inflateView.
		inflateView();
		// A resource id of 0 means not set.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.UITableView);
		String titleStr = ta.getString(R.styleable.UITableView_tableTitle);
		String subTitleStr = ta.getString(R.styleable.UITableView_tableSubtitle);
		int iconID = ta.getResourceId(R.styleable.UITableView_tableIcon, 0);
		int backgroundID = ta.getResourceId(R.styleable.UITableView_tableBackground, 0);
		// All values are read before recycling, because the TypedArray cannot be used afterwards.
		ta.recycle();

		setClickable(true);
		if (backgroundID == 0) {
			setBackgroundResource(R.drawable.table_item_bg_single);
		} else {
			setBackgroundResource(backgroundID);
		}
		// The badge text is 9 sp, the default unit of setTextSize.
		unRead.setTextSize(9);
		if (!TextUtils.isEmpty(titleStr)) {
			titleView.setText(titleStr);
		}
		if (!TextUtils.isEmpty(subTitleStr)) {
			subTitleView.setText(subTitleStr);
		} else {
			// With no subtitle attribute, or an empty one, the subtitle view is removed from the
			// layout.
			subTitleView.setVisibility(View.GONE);
		}
		if (iconID != 0) {
			photoView.setImageResource(iconID);
			photoView.setVisibility(View.VISIBLE);
		}

		// Found here and not in inflateView, so haveChild works only once the constructor has
		// finished.
		rightArrows = (ImageView) findViewById(R.id.chevron);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClickListener != null){
					// A single row has no index of its own, so 0 is always reported.
					mClickListener.onClick(0);
				}
			}
		});
	}

	private void inflateView() {
		LayoutInflater
				.from(getContext())
				.inflate(R.layout.table_item, this, true);
		photoView = (ImageView) findViewById(R.id.image);
		photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		titleView = (TextView) findViewById(R.id.title);
		subTitleView = (TextView) findViewById(R.id.subtitle);
		unRead = (TextView) findViewById(R.id.tb_view_unread);
		rightSubtitle = (TextView) findViewById(R.id.tb_view_right_subtitle);
	}
	
	public void haveChild(boolean bool){
		if(bool){
			rightArrows.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the chevron's space, so the row's text does not shift when it is
			// hidden.
			rightArrows.setVisibility(View.INVISIBLE);
		}
	}

	public void setInfo(BasicItem item) {
		titleView.setText(item.getTitle());
		if (!TextUtils.isEmpty(item.getIconURl())) {
			photoView.setVisibility(View.VISIBLE);
			CustomImageLoader.getInstance().downLoad(item.getIconURl(), photoView);
		} else if (item.getDrawable() > -1) {
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageResource(item.getDrawable());
		} else {
			photoView.setVisibility(View.GONE);
		}
		// The colour is applied unless it is -1 (none); otherwise the current colour stays.
		if (item.getColor() != -1) {
			titleView.setTextColor(item.getColor());
		}
		// A null subtitle hides the view. A non-null one sets the text and shows the view.
		if (item.getSubtitle() != null) {
			subTitleView.setText(item.getSubtitle());
			subTitleView.setVisibility(View.VISIBLE);
		} else {
			subTitleView.setVisibility(View.GONE);
		}
		setRightSubTitle(item.getRightSubtitle());
		setUnRead(item.getUnRead());
	}
	
	public void setLeftDrawable(int resId){
		photoView.setVisibility(View.VISIBLE);
		photoView.setImageResource(resId);
	}
	
	public void setRightSubTitle(String rightSubTitle){
		if(!TextUtils.isEmpty(rightSubTitle)){
			rightSubtitle.setText(rightSubTitle);
			rightSubtitle.setVisibility(View.VISIBLE);
		}else{
			rightSubtitle.setVisibility(View.GONE);
		}
	}
	
	public void setUnRead(String unReadStr){
		if(!TextUtils.isEmpty(unReadStr)){
			unRead.setText(unReadStr);
			unRead.setVisibility(View.VISIBLE);
		}else{
			unRead.setVisibility(View.GONE);
		}
	}

	public void setUnRead(boolean bool){
		if(bool){
			// Requires the badge's parent to be a RelativeLayout, since its layout params are cast
			// to RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unRead.getLayoutParams();
			params.height = Helper.dip2px(getContext(), 12);
			params.width = Helper.dip2px(getContext(), 12);
			unRead.setVisibility(View.VISIBLE);
		}else{
			unRead.setVisibility(View.GONE);
		}
	}
	
	public void setUnRead(int unReadNumber){
		if(unReadNumber > 0){
			// 150 shows "99+", 42 shows "42", and 0 or a negative count hides the badge.
			if(unReadNumber > 99){
				unRead.setText("99+");
			}else{
				unRead.setText(unReadNumber + "");
			}
			unRead.setVisibility(View.VISIBLE);
		}else{
			unRead.setVisibility(View.GONE);
		}
	}

	public interface ClickListener {
		public void onClick(int position);
	}

	public void setClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}
}
