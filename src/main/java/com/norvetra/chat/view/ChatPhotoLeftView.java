/*
 * Shows a received photo after the avatar, sized by setImageSize from the item's stored
 * dimensions, or square when they are unknown. When the thumbnail loads for an item with no width
 * yet, the row records the bitmap's size in the item, resizes itself and tells the owner through
 * onPhotoDLSuccess. Taps and long presses go to ChatCallBack.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetra.chat.model.ChatItem;
import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Row for an incoming photo or photo homework: the thumbnail at the picture's aspect.
 */
public class ChatPhotoLeftView extends ChatItemView {

	private ImageView photoView;

	public ChatPhotoLeftView(Context context) {
		super(context);
	}

	public ChatPhotoLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		photoView = new ImageView(getContext());
		photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.setBackgroundResource(R.drawable.chatfrom_bg);
		// A square placeholder at a third of the screen width until setImageSize runs.
		photoView.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));

		layout.addView(avatar);
		layout.addView(photoView);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem item, final ChatCallBack chatCallBack) {
		CustomImageLoader.getInstance().downLoad(item.getSenderAvatar(), avatar);
		// Sizing before the download gives pictures with a known size their final box at once.
		setImageSize(photoView, item);
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(), photoView, CustomImageLoader.CustomImageType.CHAT,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// 没有尺寸的图片下载后保存尺寸
						if (loadedImage != null && item.getImageWidth() == 0) {
							// The zero-width check makes this happen once per item, since later
							// binds find the size already set. On a 1080 px screen an 800x600
							// bitmap gives a 360x270 box.
							item.setImageWidth(loadedImage.getWidth());
							item.setImageHeight(loadedImage.getHeight());
							setImageSize(photoView, item);
							chatCallBack.onPhotoDLSuccess(item);
						}
					}
				});
		photoView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chatCallBack.onClickView(ChatPhotoLeftView.this, position, item);
			}
		});
		photoView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click follows it.
				chatCallBack.onLongClickView(item);
				return true;
			}
		});
	}
}
