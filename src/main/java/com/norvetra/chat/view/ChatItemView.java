/*
 * Lays out a chat row as a vertical stack: a centred time label, then a horizontal row into which
 * each subclass adds the shared avatar, progress bar and failed icon along with its own content.
 * initView builds the shared views in the constructor and then calls initBelowLayout, so subclass
 * setup runs before any subclass field initializers. setInfo is called on every bind; it sets the
 * time and the shared listeners, then hands the item to setDetailsInfo. setImageSize and
 * setSendState are helpers that subclasses call from setDetailsInfo.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 * Base of every chat row: an optional time header above a horizontal layout. Subclasses add the
 * avatar, their content and the state views to layout in initBelowLayout, in the order they are
 * shown.
 */
public abstract class ChatItemView extends LinearLayout {

	private TextView timeView;
	/**
	 * The horizontal row that subclasses fill; its own gravity decides whether it hugs the left,
	 * the right or the centre.
	 */
	LinearLayout layout;
	ImageView avatar;
	ProgressBar progressBar;
	// 发送失败
	ImageView stateImg;
	/**
	 * Eight dp in pixels, the base unit for margins and small icon sizes.
	 */
	int pad;
	/**
	 * Full display width in pixels; content sizes are taken as fractions of it.
	 */
	int width;
	/**
	 * Held for callers through the getter and setter; nothing in this class reads it.
	 */
	private String currentUrl;

	public ChatItemView(Context context) {
		super(context);
		initView();
	}

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		pad = Helper.dip2px(getContext(), 8);
		width = DeviceUtil.getDisplayWidth(getContext());
		setPadding(pad, pad / 2, pad, pad / 2);

		timeView = new TextView(getContext());
		timeView.setTextColor(getResources().getColor(R.color.grey));
		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeParams.gravity = Gravity.CENTER_HORIZONTAL;
		timeParams.bottomMargin = pad / 2;
		addView(timeView, timeParams);

		layout = new LinearLayout(getContext());
		layout.setOrientation(HORIZONTAL);
		// WRAP_CONTENT width lets the gravity set by a subclass move the row inside the full-width
		// parent.
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Avatars are a fixed 40 dp square, cropped to fill.
		int avatarSize = Helper.dip2px(getContext(), 40);
		avatar = new ImageView(getContext());
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		avatarParams.setMargins(pad / 2, 0, pad / 2, 0);
		avatar.setLayoutParams(avatarParams);

		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(pad * 2, pad * 2);
		progressParams.gravity = Gravity.CENTER_VERTICAL;
		progressParams.setMargins(pad / 2, 0, pad / 2, 0);
		progressBar.setLayoutParams(progressParams);
		// INVISIBLE, so the bar keeps its space in rows that add it.
		progressBar.setVisibility(View.INVISIBLE);

		stateImg = new ImageView(getContext());
		stateImg.setImageResource(R.drawable.chat_send_fail);
		LinearLayout.LayoutParams stateParams = new LinearLayout.LayoutParams(pad * 2, pad * 2);
		stateParams.gravity = Gravity.CENTER_VERTICAL;
		stateParams.setMargins(pad / 2, 0, pad / 2, 0);
		stateImg.setLayoutParams(stateParams);
		// Hidden until setSendState finds a failed send.
		stateImg.setVisibility(View.GONE);

		// Called last, once every shared view exists, because subclasses add those views to
		// layout. It runs inside the super constructor, so a subclass field with an initializer
		// would be reset afterwards.
		initBelowLayout();
	}

	/**
	 * Rows are reused for other items, so the time visibility and every listener are set again on
	 * each call.
	 */
	public void setInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		if (item.isTimeShow()) {
			timeView.setVisibility(View.VISIBLE);
			// The time label shows only for items flagged isTimeShow and is fully removed
			// otherwise.
			timeView.setText(DateFormat.formatChatTime(getContext(), item.getDate()));
		} else {
			timeView.setVisibility(View.GONE);
		}
		avatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onAvatorClick(item);
			}
		});
		stateImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onClickUnSendView(item);
			}
		});
		// Subclass content is filled last, after the shared parts are set.
		setDetailsInfo(position, item, chatCallBack);
	}

	/**
	 * Sizes a picture to the item's aspect, its longer side a third of the screen.
	 */
	void setImageSize(View view, ChatItem item) {
		// Example: width 1080 gives a maxSize of 360; an 800x600 picture gets height 360*600/800 =
		// 270, a 600x800 one gets width 270; a zero or negative size on either side keeps the 360
		// square.
		int maxSize = width / 3;
		int imageWidth = maxSize;
		int imageHeight = maxSize;
		if (item.getImageWidth() > 0 && item.getImageHeight() > 0) {
			if (item.getImageWidth() >= item.getImageHeight()) {
				imageHeight = maxSize * item.getImageHeight() / item.getImageWidth();
			} else {
				imageWidth = maxSize * item.getImageWidth() / item.getImageHeight();
			}
		}
		// Needs layout params already on view, which the subclasses set in initBelowLayout.
		view.getLayoutParams().width = imageWidth;
		view.getLayoutParams().height = imageHeight;
		// Applies the changed size on the next layout pass.
		view.requestLayout();
	}

	/**
	 * Own messages: the bar while sending, the failed icon after a failure.
	 */
	void setSendState(ChatItem item) {
		// Both are hidden first so a reused row drops the previous item's state; any send type
		// other than PROGRESS or FAIL leaves both hidden.
		progressBar.setVisibility(View.GONE);
		stateImg.setVisibility(View.GONE);
		int type = item.getSendType();
		if (type == ChatState.PROGRESS.value) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (type == ChatState.FAIL.value) {
			stateImg.setVisibility(View.VISIBLE);
		}
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void hideUnRead() {

	}

	abstract void initBelowLayout();

	abstract void setDetailsInfo(int position, ChatItem item, ChatCallBack chatCallBack);

	/**
	 * The actions a row reports to its owner; rows only report them, and the owner decides what
	 * happens.
	 */
	public interface ChatCallBack {

		void onClickUnSendView(ChatItem item);

		/**
		 * Called by the photo rows after a picture with no stored size has loaded and its size has
		 * been written into the item.
		 */
		void onPhotoDLSuccess(ChatItem item);

		void onAvatorClick(ChatItem item);

		void onClickView(ChatItemView view, int position, ChatItem item);

		void onLongClickView(ChatItem item);

		void onImageVoiceIconClick(ChatItemView view, int position, ChatItem item);
	}
}
