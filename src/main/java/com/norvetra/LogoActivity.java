/*
 * Splash screen that shows the configured logo and app name, applies the saved language, then
 * picks the next screen after a short pause. A first launch stops push and opens the welcome
 * steps. Later launches try a silent server login and go to the main screen or the login page.
 * Results from login and welcome return through onActivityResult, and any push bundle received
 * here is passed on to MainActivity.
 */
package com.norvetra;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.login.model.LoginModel;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.LanguageUtil;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LogoActivity extends BaseActivity {

	private Bundle pushBundle;

	private static final int START_LOGIN = 100;
	private static final int START_WELCOME = 101;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		// Kept only so startMainActivity can forward it; it may be null.
		pushBundle = getIntent().getBundleExtra("push_bundle");

		initLogoImageView();

		LanguageUtil mLanguageUtil = new LanguageUtil();
		mLanguageUtil.initAppLanguage(this);
	}

	@Override
	protected void main() {
		Handler mHandler = new Handler();
		// The 1500 ms pause keeps the logo on screen, and the isFinishing check skips routing if
		// the activity was closed meanwhile.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!isFinishing())
					getState();
			}
		}, 1500);
	}

	private void initLogoTitle() {
		String appName = AppConfigUtil.getAppName(this);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "");
		TextView logoTitleView = (TextView) findViewById(R.id.logo_title_view);
		logoTitleView.setVisibility(View.VISIBLE);
		logoTitleView.setTypeface(typeFace);
		logoTitleView.setText(appName);
	}

	private void initLogoImageView() {
		ImageView imageView = (ImageView) findViewById(R.id.logo_image_view);
		String logoImage = AppConfigUtil.getLogoImage(this);
		// The title is set here as well, so one call from onCreate prepares the whole logo view.
		initLogoTitle();
		DisplayImageOptions.Builder mBuilder = CustomImageLoader.getInstance().getDefaultBuilder();
		// The launcher icon covers an empty address, the loading period and a failed download
		// alike.
		mBuilder.showImageForEmptyUri(R.mipmap.ic_launcher)
				.showImageOnLoading(R.mipmap.ic_launcher)
				.showImageOnFail(R.mipmap.ic_launcher);
		CustomImageLoader.getInstance().downLoad(logoImage,imageView, mBuilder, null);
	}

	private void getState() {

		boolean isFirst = Helper.getAppFirstState(this);

		if (isFirst) {
			// Push is stopped before the welcome steps, which run before any login.
			NorvetraPush.getInstance().stopPush(getApplicationContext());
			startWelcome();
		} else {
			LoginHelper.loginServer(application, new LoginHelper.LoginListener() {
						@Override
						public void onSuccess(LoginModel model) {
							startMainActivity();
						}

						@Override
						public void onError(String msg) {
							// An error text of "0" still leads to the main screen; any other error
							// sends the user to the login page.
							if ("0".equals(msg)) {
								startMainActivity();
							} else {
								startLogin();
							}
						}
					});

		}
	}

	/**
	 * 启动登录页
	 * */
	private void startLogin() {
		LoginHelper.startLogin(this, START_LOGIN, false);
	}

	/**
	 * 启动步骤页
	 * */
	private void startWelcome() {
		IntentUtil.start_activity(this, WelcomeActivity.class, START_WELCOME);
	}

	/**
	 * 启动首页
	 * */
	private void startMainActivity() {
		// The main screen is opened only while this activity is alive, but finish runs either way
		// so the splash never stays on the back stack.
		if (!isFinishing()) {
			Bundle bundle = new Bundle();
			bundle.putBundle("push_bundle", pushBundle);
			IntentUtil.start_activity(this, MainActivity.class,bundle);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful login goes to the main screen, and a completed welcome goes to login. Any
		// other result, such as the user backing out, closes the splash.
		if (requestCode == START_LOGIN && resultCode == RESULT_OK) {
			startMainActivity();
			return;
		} else if (requestCode == START_WELCOME && resultCode == RESULT_OK) {
			// The first-launch flag clears only after welcome returns RESULT_OK, so backing out of
			// it shows welcome again on the next launch.
			Helper.setAppFirstState(this, false);
			startLogin();
			return;
		}

		finish();
	}
}
