/*
 * Image browser whose bottom bar adds the current photo to the user's album on the server or saves
 * it locally. Each time the page changes, it enables or hides that bar depending on whether the
 * photo has a positive id, since the album request is keyed by that id. A save request shows a
 * progress dialog, which the request's finish callback removes. A toast confirms success only when
 * the reply validates.
 */
package com.norvetra.priview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class DynamicBrowseActivity extends BaseBrowseActivity {

	private Button saveToAlbum;
	private Button saveToLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_image_preview, null);
		bottomLayout.addView(view);
		// initViewListener must run first, because initSaveAlbumState writes to saveToAlbum.
		initViewListener();
		initSaveAlbumState();
	}

	private void initViewListener() {
		saveToAlbum = (Button) bottomLayout.findViewById(R.id.save_to_album_btn);
		saveToLocal = (Button) bottomLayout.findViewById(R.id.save_local_image_btn);
		saveToAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = mViewPager.getCurrentItem();
				BaseImage mBaseImage = photoList.get(index);
				// The photo is taken from the page shown at the moment of the tap.
				requestSaveToAlbum(mBaseImage);
			}
		});
		saveToLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = mViewPager.getCurrentItem();
				BaseImage mBaseImage = photoList.get(index);
				Helper.savePhoto(DynamicBrowseActivity.this,mBaseImage.getBigImage());
			}
		});
	}

	@Override
	protected void onImageClick(int currentPosition) {
		super.onImageClick(currentPosition);
		onBackPressed();
	}
	

	@Override
	protected void onImagePageSelected(int currentItem) {
		super.onImagePageSelected(currentItem);
		// The starting page may be selected inside super.onCreate, before the buttons exist;
		// onCreate checks that page itself.
		if (saveToAlbum != null) {
			initSaveAlbumState();
		}
	}

	private void initSaveAlbumState() {
		// Checked for the page current at creation and again for each page selected later.
		int index = mViewPager.getCurrentItem();
		BaseImage mBaseImage = photoList.get(index);
		// A photo with id 0 or below is treated as not savable to the album. Save is greyed out
		// and disabled, and the whole bottom bar is hidden, including save-local. A positive id
		// restores both.
		if (mBaseImage.getId() <= 0) {
			saveToAlbum.setTextColor(Color.GRAY);
			saveToAlbum.setEnabled(false);
			bottomLayout.setVisibility(View.GONE);
		} else {
			saveToAlbum.setTextColor(Color.WHITE);
			saveToAlbum.setEnabled(true);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestSaveToAlbum(BaseImage mBaseImage) {
		showCustomDialog(getString(R.string.favoritesing_str));
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		// The id travels as a string, and the Key comes from the base activity's getKey.
		params.put("Id", "" + mBaseImage.getId());
		IhimeeClient.get(this, BaseURL.SAVE_TO_ALBUM, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				saveToAlbumHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				// Failure only shows a toast and leaves the button state unchanged, so the user
				// can try again.
				Helper.toast(DynamicBrowseActivity.this, getString(R.string.network_data_no));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeCustomDialog();
			}
		});
	}

	private void saveToAlbumHttpSuccess(JSONObject response) {
		BaseModel model = ParseJSON.baseValidate(response);
		// The toast appears only when ParseJSON.baseModel accepts the validated reply.
		if (ParseJSON.baseModel(this, model)) {
			Helper.toast(this, getString(R.string.favorites_success_str));
		}
	}
}
