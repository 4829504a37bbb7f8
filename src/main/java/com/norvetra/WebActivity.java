/*
 * Hosts a single web page below a top bar, taking its title, address and a share flag from the
 * launching intent. WebFragment renders the page and reports back through mWebViewListener: the
 * page title replaces the bar text, and a successful load may reveal the share button. Tapping
 * that button asks the page for share data. The page's JSON answer comes back through
 * setShareContent and is turned into a share dialog. Back steps through the page history before
 * closing the activity.
 */
package com.norvetra;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseFragmentActivity {

    private WebFragment mWebFragment;
    private String title;
    private String urlPath;
    /**
     * Read from the "share" extra and false when it is absent; a successful load reveals the share
     * button only when this is true.
     */
    private boolean share;
    private TextView titleView;
    private TopBar topbar;

    /**
     * Receives WebFragment's callbacks, so it touches titleView and topbar, which initTopBar has
     * set by the time the fragment exists.
     */
    private WebFragment.WebViewListener mWebViewListener = new WebFragment.WebViewListener() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title from the page clears the bar text instead of showing "null".
            titleView.setText(title == null ? "" : title);
        }

        @Override
        public void onPageFinished(WebView view, boolean loadSuccess) {
            // Once shown the button stays visible for later pages, since only initTopBar hides it.
            if (loadSuccess && share) {
                topbar.setRightVisible(true);
            }
        }

        @Override
        public void setShareContent(String shareContent) {
            // Receives the JSON the page produced after shareJS ran, which closes the share-button
            // round trip.
            openShareDialog(shareContent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras leave title and urlPath null; the bar then shows empty text and the
        // fragment gets a null address.
        title = getIntent().getStringExtra("Title");
        urlPath = getIntent().getStringExtra("UrlPath");
        share = getIntent().getBooleanExtra("share", false);

        // The layout must be set first, because initTopBar looks up its views and the fragment is
        // placed into its webview_content container.
        setContentView(R.layout.web_layout);

        initTopBar();
        startWebFragment();
    }

    /**
     * 初始化topbar部分 
     */
    private void initTopBar() {
        titleView = (TextView) findViewById(R.id.topbar_title_view);
        titleView.setText(title != null ? title : "");
        topbar = (TopBar) findViewById(R.id.web_topbar);
        // Share starts hidden and waits for a successful page load in the listener above.
        topbar.setRightVisible(false);
        topbar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                // Does not share directly; it asks the page for its content, and the answer
                // arrives later in setShareContent.
                mWebFragment.shareJS();
            }
        });
    }

    /**
     * 启动webfragment
     */
    private void startWebFragment() {
        mWebFragment = WebFragment.getInstance(urlPath, mWebViewListener);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.webview_content, mWebFragment);
        // onBackPressed below never calls super, so this back-stack entry is not what back pops;
        // back is handled by the web history or finish.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 打开分享对话框
     * @param shareJSON
     */
    private void openShareDialog(String shareJSON) {
        Helper.log("openShareDialog+" + shareJSON);
        try {
            JSONObject jsonObject = new JSONObject(shareJSON);
            String title = jsonObject.optString("Title");
            String content = jsonObject.optString("Content");
            String imageUrl = jsonObject.optString("ImageUrl");
            String linkUrl = jsonObject.optString("LinkUrl");
            JSONArray platformListArray = jsonObject.optJSONArray("ShareList");

            // A share without Content reuses the Title text, for example {"Title":"News"} shares
            // "News" as both.
            content = TextUtils.isEmpty(content) ? title : content;
            ShareUtil mShareUtil = new ShareUtil(this);
            // Image fallback order: the page's ImageUrl, then the configured logo image, then the
            // app logo path, each used only if the previous one is not a valid URL.
            if (!mShareUtil.isUrlValid(imageUrl)) {
                imageUrl = AppConfigUtil.getLogoImage(this);
                if (!mShareUtil.isUrlValid(imageUrl)) {
                    imageUrl = AppConfigUtil.getAppLogoPath(this);
                }
            }
            if (platformListArray == null || platformListArray.length() == 0) {
                // Without a ShareList, the share goes to ShareUtil's default platforms; the array
                // order is image, title, content, link.
                mShareUtil.share(getString(R.string.share_str), new String[] {imageUrl, title, content, linkUrl});
            } else {
                ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
                for (int i = 0; i < platformListArray.length(); i++) {
                    JSONObject platform = platformListArray.optJSONObject(i);
                    // Page types are 1-based and the tables are 0-based, so type 3 becomes index
                    // 2; a null entry or missing type gives -1 and is skipped.
                    int id = (platform == null ? 0 : platform.optInt("type")) - 1;
                    // Only types 1 to 6 are kept; other values are dropped silently, so a list of
                    // only unknown types ends with an empty platform list.
                    if (id >= 0 && id < 6) {
                        PlatformModel model = new PlatformModel();
                        model.setIconId(ShareUtil.ICONS[id]);
                        model.setTitle(ShareUtil.TITLES[id]);
                        model.setType(ShareUtil.TYPES[id]);
                        platformList.add(model);
                    }
                }
                mShareUtil.share(getString(R.string.share_str), platformList, new String[] {imageUrl, title, content, linkUrl});
            }
        } catch (JSONException e) {
            // Malformed JSON from the page only logs a stack trace and no dialog opens.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only closes the activity when there is no
        // earlier page.
        if (mWebFragment.canGoBack()) {
            mWebFragment.goBack();
        } else {
            finish();
        }
    }
}
