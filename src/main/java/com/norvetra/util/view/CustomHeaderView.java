/*
 * Header view that shows a cover image, a name with its avatar, and a new-message strip. initView
 * inflates the layout into this view and routes clicks on the cover, the avatar and the strip to
 * one OnImageClickListener; these clicks are ignored until a listener is set. The setters load
 * images through the shared CustomImageLoader, using the small-avatar builder for avatars and the
 * plain call for the cover. addNewMessage and removeNewMessage show and hide the strip.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

public class CustomHeaderView extends FrameLayout {
	
	private ImageView coverImage; // 封面
	private TextView userNameView; // 名字
	private ImageView headerImage; // 头像
	private TextView contentView;
	private OnImageClickListener mOnImageClickListener;
	private LinearLayout newMsgLayout;
	private ImageView newMsgAvatarView; //用户头像
	
	public CustomHeaderView(Context context) {
		super(context);
		initView();
	}

	public CustomHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflating with a non-null root attaches the layout to this view and returns that root,
		// so childLayout is this view itself, and the later findViewById calls search the same
		// tree.
		FrameLayout childLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.jx_friendcircle_header, this);
		
		coverImage = (ImageView) childLayout.findViewById(R.id.cover_view);
		userNameView = (TextView) childLayout.findViewById(R.id.user_name);
		headerImage = (ImageView) childLayout.findViewById(R.id.avatar);

		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before setOnImageClickListener is called are dropped.
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onCoverClick(v);
				}
			}
		});
		
		headerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onHeadClick(v);
				}
			}
		});
		
		userNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Draws a black shadow with radius 1 and offset (1, 1) under the name.
		userNameView.setShadowLayer(1, 1, 1, Color.BLACK);
		
		newMsgLayout = (LinearLayout) findViewById(R.id.new_msg_layout);
		newMsgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onNewMsgClick(v);
				}
			}
		});
		newMsgAvatarView = (ImageView) findViewById(R.id.new_msg_avatar);
		contentView = (TextView) findViewById(R.id.content);
	}

	public void setTitle(String title) {
		userNameView.setText(title);
	}

	public void setInfo(String title, String headURL) {
		setTitle(title);
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		// The avatar is loaded with the small-avatar builder, the same one used for the
		// new-message avatar.
		imageLoader.downLoad(headURL, headerImage, imageLoader.getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR), null);
	}

	public void setCoverImageURL(String coverURL) {
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		// The cover uses the loader's plain two-argument call, with no builder.
		imageLoader.downLoad(coverURL, coverImage);
	}

	public void setOnImageClickListener(
			OnImageClickListener mOnImageClickListener) {
		this.mOnImageClickListener = mOnImageClickListener;
	}
	
	/**
	 * One listener serves all three clickable areas, and each callback receives the view that was
	 * clicked.
	 */
	public interface OnImageClickListener {
		void onCoverClick(View v);
		void onHeadClick(View v);
		void onNewMsgClick(View v);
	}

	/**
	 * 添加新消息
	 */
	public void addNewMessage(String avatar,String content){
		// Each call shows the strip again and replaces the previous text and avatar; it does not
		// add another row.
		newMsgLayout.setVisibility(View.VISIBLE);
		contentView.setText(content);
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		imageLoader.downLoad(avatar, newMsgAvatarView, imageLoader.getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR), null);
	}

	/**
	 * 删除新消息
     */
	public void removeNewMessage(){
		// Only hides the strip; its text and avatar stay until the next addNewMessage call
		// overwrites them.
		newMsgLayout.setVisibility(View.GONE);
	}

}
