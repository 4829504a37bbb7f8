/*
 * Wraps a WebView that loads a given address with key, client type and language parameters added.
 * It reports title, load result and share data to a WebViewListener. Page script reaches the app
 * through a JSCallback exposed as "external": it can hand over share JSON or request images. Image
 * requests go through a photo picker, plus a crop step for one image, and the result returns to
 * the page as base64 data URIs through a named script function. Load errors show a reload panel,
 * and a pull-to-refresh reloads the formatted address. While alive, the fragment is registered
 * with JSRefreshManager so other code can ask for this page to be reloaded.
 */
package com.norvetra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.Base;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileUtils;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.js.JSCallback;
import com.norvetra.util.js.JSRefreshManager;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("JavascriptInterface")
public class WebFragment extends BaseFragment {

    /**
     * Name of the global under which the JSCallback object is visible to page script.
     */
    public static final String JS_INTERFACE = "external";

    /**
     * Request codes that let onActivityResult tell the picker result from the crop result.
     */
    private static final int SELECT_PICTURE = 0x66;
    private static final int PICTURE_CROP = 0x67;

    private String urlPath;
    /**
     * Name of the page function given in selectImage; setSelectImageJS later calls it with the
     * image data, so it must be set before any picker result arrives.
     */
    private String selectImageJS;
    private WebViewListener mWebViewListener;
    private WebView webView;
    /**
     * Set by a load error and cleared only by pull-to-refresh; while set, titles are not forwarded
     * and the error panel stays up.
     */
    private boolean isError;
    private ProgressBar progressBar;
    private CustomRefreshLayout refreshLayout;
    private View mAlertView;

    /**
     * The listener and address are stored straight into fields; urlPath may be null if the caller
     * passed none.
     */
    public static WebFragment getInstance(String openUrl, WebViewListener mWebViewListener) {
        WebFragment fragment = new WebFragment();
        fragment.mWebViewListener = mWebViewListener;
        fragment.urlPath = openUrl;
        return fragment;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.webview_layout, container, false);
        progressBar = (ProgressBar) mView.findViewById(R.id.web_progressbar);
        ViewStub mViewStub = (ViewStub) mView.findViewById(R.id.rl_re_load);
        // The reload panel is inflated up front and hidden, so the error and finish callbacks only
        // toggle its visibility.
        mAlertView = mViewStub.inflate();
        mAlertView.setVisibility(View.GONE);
        initWebView();
    }

    private void initWebView() {
        refreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.refresh_layout);
        webView = (WebView) mView.findViewById(R.id.web_webview);
        initWebSetting();
        webView.requestFocus();
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first lets the reloaded page's title and finish events count
                // as a success again.
                isError = false;
                webView.loadUrl(formatUrl(urlPath));
                // The refresh spinner is stopped at once rather than when the page finishes;
                // progress is shown by the progress bar instead.
                refreshLayout.setRefreshing(false);
            }
        });

        webView.addJavascriptInterface(new JSCallback(getActivity(), webView) {

            @Override
            public void setShareContent(String shareContent) {
                if (mWebViewListener != null) {
                    mWebViewListener.setShareContent(shareContent);
                }
            }

            @Override
            public void selectImage(String callBackModel, int imageNumber) {
                // Keeps the page's callback name for the result that returns from the picker
                // activity.
                selectImageJS = callBackModel;
                Helper.log("callBackModel");
                selectPhoto(imageNumber);
            }
        }, JS_INTERFACE);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Helper.log("onProgressChanged");
                progressBar.setProgress(newProgress);
                // The bar shows while loading and becomes INVISIBLE at 100, so it keeps its space
                // in the layout.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Suppressed after an error so that the about:blank page loaded in onReceivedError
                // does not overwrite the title.
                if (!isError && mWebViewListener != null) {
                    mWebViewListener.onReceivedTitle(view, title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Dial links open the dialer with the number filled in instead of being loaded.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    // Reloads the current page after handing off the dial link.
                    view.reload();
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urlPath).getHost())) {
                    // A link to another site opens in the browser, away from this page's JS bridge.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Same-host links stay in this WebView, keeping the bridge and the back
                    // history.
                    view.loadUrl(url);
                }
                // Returning true means this override handles every link itself, whichever branch
                // ran.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Helper.log("onReceivedError");
                // Showing the panel and then loading about:blank replaces the failed page; that
                // blank load's onPageFinished still sees isError and reports a failure.
                mAlertView.setVisibility(View.VISIBLE);
                isError = true;
                webView.loadUrl("about:blank");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Helper.log("onPageFinished:" + view.canGoBack() + ", " + webView.canGoBack() + "," + url);
                if (mWebViewListener != null) {
                    mWebViewListener.onPageFinished(view, !isError);
                }
                // The panel is hidden only after a clean load, so it stays over the blank page
                // after an error.
                if (!isError) {
                    mAlertView.setVisibility(View.GONE);
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long presses on images offer to save the image; getExtra holds the image
                // address.
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // 如果是图片类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    String url = hitTestResult.getExtra();
                    DialogUtil.showSavePhoto(getActivity(), url);
                }
                // Returning false leaves the long press unconsumed, so default WebView handling
                // still runs.
                return false;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the "external" bridge and for the javascript: calls in
        // shareJS and setSelectImageJS.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
    }


    @Override
    protected void main() {
        // Relies on webView having been built in initWebView.
        webView.loadUrl(formatUrl(urlPath));
        // Paired with removeWatcher in onDestroy.
        JSRefreshManager.getInstance().addWatcher(webViewRefresher);
    }

    public void shareJS() {
        // Runs the page's GetShareContent function; the page is expected to answer through the
        // bridge's setShareContent.
        webView.loadUrl("javascript:GetShareContent()");
    }

    public boolean canGoBack() {
        // Null-safe so the activity's back handling works before the view exists or after it is
        // gone.
        return webView == null ? false : webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void loadUrl(String urlPath) {
        if (webView != null) {
            webView.loadUrl(urlPath);
        }
    }

    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    private JSRefreshManager.WebViewRefresher webViewRefresher = new JSRefreshManager.WebViewRefresher() {
        @Override
        public void refresh(String url) {
            // Marks the message with arg1 1 and posts it to the main-thread handler, so the reload
            // always runs on the main thread whichever thread called refresh.
            Message msg = new Message();
            msg.obj = url;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only arg1 1 messages are refresh requests; any other message is ignored.
            if (msg.arg1 == 1) {
                Helper.log("this page receive refresh");
                String url = (String) msg.obj;
                if (webView.getUrl() != null && url.equals(webView.getUrl().toLowerCase())) {
                    Helper.log("this page refresh");
                    webView.reload();
                }
            }
        }
    };

    /**
     * 调用js
     */
    private void setSelectImageJS(String base64Str) {
        Helper.log("setSelectImageJS:" + selectImageJS);
        // Builds a script call such as javascript:onPick('data:image/png;base64,...'), where
        // onPick stands for the name saved in selectImage.
        webView.loadUrl("javascript:" + selectImageJS + "('" + base64Str + "')");
    }

    /**
     * 选择照片
     */
    private void selectPhoto(int maxNumber) {
        Intent intent = new Intent();
        intent.putExtra("MaxNumber", maxNumber);
        intent.setClass(getActivity(), SelectPhotoActivity.class);
        // imageNumber is passed on as MaxNumber; the answer arrives in onActivityResult with
        // SELECT_PICTURE.
        startActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * 处理SelectImage的返回结果
     */
    private void selectPhotoResult(int resultCode, Intent data) {
        // A cancelled pick does nothing and the page is never called back.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
            ArrayList<String> selectImages = new ArrayList<String>(mFileList.size());
            for (FileItem fileItem : mFileList) {
                selectImages.add(fileItem.getPath());
            }
            // 如果数量大于1，就调用一下方法直接返回
            if (selectImages.size() > 1) {
                StringBuilder sb = new StringBuilder();
                for (String path : selectImages) {
                    String imageBase64 = getImageBase64(path);
                    if (imageBase64 != null) {
                        sb.append(imageBase64).append("|");
                    }
                }
                // 如果取得sb的长度大于1，就调用接口返回数据到前端
                if (sb.length() > 1) {
                    // Drops the trailing bar, so two readable images give "uriA|uriB"; unreadable
                    // files are skipped instead of leaving empty slots.
                    sb.deleteCharAt(sb.length() - 1);
                    setSelectImageJS(sb.toString());
                } else {
                    // Reached only when none of the images could be read.
                    Helper.toast(getActivity(), getString(R.string.image_invalid));
                }
            } else if (selectImages.size() == 1) {
                // One image goes through scaling and square cropping before it returns to the
                // page, while several images are sent uncropped; an empty selection does nothing.
                File file = new File(selectImages.get(0));
                if (file.length() > 0) {
                    // A zero length file also covers a missing file, since File.length returns 0
                    // then.
                    startPhotoZoom(selectImages.get(0));
                } else {
                    Helper.toast(getActivity(), getString(R.string.image_invalid));
                }
            }
        }
    }

    /**
     * 图片裁剪
     */
    private void startPhotoZoom(String filePath) {
        // 得到临时路径
        String imagePath = Helper.getTempImagePath();
        // 裁剪大小缩放
        ScalePhoto.scalePhoto(filePath, imagePath);
        Intent intent = new Intent(getActivity(), ClipActivity.class);
        intent.putExtra("imagePath", imagePath);
        // 告知裁剪类型为正方形
        intent.putExtra("clip_type_square", true);
        // The cropped file path comes back in photoZoomResult under "resultImagePath".
        startActivityForResult(intent, PICTURE_CROP);
    }

    /**
     * 图片裁剪返回结果
     */
    private void photoZoomResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The cropped image is sent alone, in the same data URI form as the multi-image case.
            String resultPath = data.getStringExtra("resultImagePath");
            String imageBase64 = getImageBase64(resultPath);
            if (imageBase64 != null) {
                setSelectImageJS(imageBase64);
            } else {
                Helper.toast(getActivity(), getString(R.string.image_invalid));
            }
        }
    }

    private String getImageBase64(String filePath) {
        byte[] bytes = FileUtils.fileToByteArray(new File(filePath));
        // The prefix always says PNG whatever the file format; NO_WRAP keeps the base64 on one
        // line so it fits inside the quoted script argument.
        return bytes != null ? "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP) : null;
    }

    /**
     * 格式化Url地址
     * @param urlStr
     * @return
     */
    private String formatUrl(String urlStr) {
        // Chooses "zh" or "en" for the lang parameter.
        boolean isChinese = Helper.isChinese(getContext());
        try {
            URL mUrl = new URL(urlStr);
            String query = mUrl.getQuery();
            if (TextUtils.isEmpty(query)) {
                StringBuilder webUrl = new StringBuilder(urlStr)
                        .append("?")
                        .append("key=")
                        .append(getKey())
                        .append("&")
                        .append("clienttype=")
                        .append(Base.ANDROID)
                        .append("&")
                        .append("lang=")
                        .append(isChinese ? "zh" : "en");
                urlStr = webUrl.toString();
            } else {
                // The lookup runs on a lowercased copy, so "KEY=x" also counts as present; a URL
                // that already has a key is left untouched, lang and clienttype included.
                String key = Uri.parse(urlStr.toLowerCase()).getQueryParameter("key");
                // An existing query without a key gets the three parameters after "&", for example
                // "?a=1" becomes "?a=1&key=K&clienttype=C&lang=zh".
                if (TextUtils.isEmpty(key)) {
                    StringBuilder webUrl = new StringBuilder(urlStr)
                            .append("&")
                            .append("key=")
                            .append(getKey())
                            .append("&")
                            .append("clienttype=")
                            .append(Base.ANDROID)
                            .append("&")
                            .append("lang=")
                            .append(isChinese ? "zh" : "en");
                    urlStr = webUrl.toString();
                }
            }
        } catch (MalformedURLException e) {
            // A string that is not a valid URL, such as a null or scheme-less one, is returned
            // unchanged.
            e.printStackTrace();
        }
        return urlStr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are ignored here.
        switch (requestCode) {
        case SELECT_PICTURE:
            selectPhotoResult(resultCode, data);
            break;

        case PICTURE_CROP:
            photoZoomResult(resultCode, data);
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first so the refresh manager stops delivering requests to this fragment
        // before its WebView is destroyed.
        JSRefreshManager.getInstance().removeWatcher(webViewRefresher);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 该接口用于外部对webView的操作进行回调，比如set标题、隐藏显示topBar的按钮等
     */
    public interface WebViewListener {
        /**
         * 展示标题
         * @param view
         * @param title
         */
        void onReceivedTitle(WebView view, String title);

        /**
         * 视图结束
         * @param view
         * @param loadSuccess
         * 在该方法中，您可以通过view和loadSuccess来判断加载了什么url，以及是否加载成功，
         * 这里我用来控制是否显示分享按钮，在需要的时候可以在Activity中做其它控制 
         */
        void onPageFinished(WebView view, boolean loadSuccess);

        /**
         * 分享内容
         * @param shareContent
         */
        void setShareContent(String shareContent);
    }
}
