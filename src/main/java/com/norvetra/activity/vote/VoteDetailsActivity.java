/*
 * Shows one vote item in an embedded web page and lets the user share it. onCreate reads the
 * VoteItem parcel from the launching intent, or from saved state merged into that intent after a
 * restart, then adds a WebFragment into the web_view container. The share button passes the app
 * logo path plus the item's title, content and share URL to ShareUtil. A photo flow chains two
 * activities through onActivityResult: SELECT_PICTURE returns one chosen file, which is scaled
 * into a temp file and handed to ClipActivity under PICTURE_CROP.
 */
package com.norvetra.activity.vote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.norvetra.WebFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class VoteDetailsActivity extends BaseFragmentActivity {
	/**
	 * Request codes that let onActivityResult tell the picker result from the crop result; they
	 * only need to differ from each other within this activity.
	 */
	private static final int SELECT_PICTURE = 11;
	private static final int PICTURE_CROP = 12;
	private TopBar topBar;
	private WebFragment webFragment;
	private VoteItem voteItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_details);
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.jx_details));
		topBar.setRightBackground(R.drawable.share_normal);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				share();
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
		// After the process is killed, the intent may lack the extra. The saved bundle, filled by
		// onSaveInstanceState under the same "VoteItem" key, is copied into the intent so the
		// single read below covers both cases.
		if (savedInstanceState != null) {
			getIntent().putExtras(savedInstanceState);
		}
		voteItem = getIntent().getParcelableExtra("VoteItem");
		initWebFragment();
	}

	private void share() {
		String imagePath = AppConfigUtil.getAppLogoPath(this);
		ShareUtil shareUtil = new ShareUtil(this);
		// The array order is logo path, title, content, share URL, and ShareUtil receives it by
		// position, so reordering changes what lands in each field.
		shareUtil.share(getString(R.string.share_str),
				new String[] { imagePath, voteItem.getTitle(),
						 voteItem.getContent(),
						voteItem.getShareUrl() });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("VoteItem", voteItem);
	}

	private void initWebFragment() {
		String urlPath = "http://www.baidu.com";
		webFragment = WebFragment.getInstance(urlPath, new WebFragment.WebViewListener() {

			@Override
			public void setShareContent(String title) {

			}

			@Override
			public void onReceivedTitle(WebView webview, String title) {
            }

			@Override
			public void onPageFinished(WebView view, boolean isError) {
			}
		});

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.web_view, webFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void joinOnHttpRequest(String imagePath) {
	}

	private void joinOnHttpSuccess(JSONObject rootJson) {
		webFragment.refresh();
	}

	private void selectImage() {
		Intent selectIntent = new Intent();
		selectIntent.putExtra("MaxNumber", 1);
		selectIntent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(selectIntent, SELECT_PICTURE);
	}

	private void startPhotoZoom(String fileStr) {
		// ClipActivity is given this fresh temp path, not the path of the file the user picked.
		String clipImagePath = Helper.getTempImagePath();
		ScalePhoto.scalePhoto(fileStr, clipImagePath);
		Intent intent = new Intent(this, ClipActivity.class);
		intent.putExtra("imagePath", clipImagePath);
		intent.putExtra("clip_type_square", true);
		startActivityForResult(intent, PICTURE_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<FileItem> list = data
						.getParcelableArrayListExtra("select_images");
				// MaxNumber was 1, so only the first entry is read. A file that is empty or
				// missing reports length 0 and gets a toast instead of opening the cropper.
				FileItem mFileItem = list.get(0);
				File file = new File(mFileItem.getPath());
				if (file.length() > 0) {
					startPhotoZoom(mFileItem.getPath());
				} else {
					Helper.toast(this, getString(R.string.image_invalid));
				}
			}
			break;
		case PICTURE_CROP:
			if (resultCode == Activity.RESULT_OK) {
				data.getStringExtra("resultImagePath");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super, so the back stack entry added in initWebFragment is
		// never popped on its own; back closes the whole screen.
		finish();
	}
}
