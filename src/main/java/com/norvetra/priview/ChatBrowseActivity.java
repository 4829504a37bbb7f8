package com.norvetra.priview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 * Browser for the photos of a conversation. The bottom bar saves the current photo to the device;
 * chat photos have no album, so the album button is hidden.
 */
public class ChatBrowseActivity extends BaseBrowseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
		bottomLayout.addView(view);
		initViewListener();
	}

	private void initViewListener() {
		Button saveToAlbum = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		saveToAlbum.setVisibility(View.GONE);
		Button saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);
		saveToLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = mViewPager.getCurrentItem();
				BaseImage mBaseImage = photoList.get(index);
				Helper.savePhoto(ChatBrowseActivity.this, mBaseImage.getBigImage());
			}
		});
	}
}
