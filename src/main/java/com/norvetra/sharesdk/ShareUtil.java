/*
 * Shows a dialog of share targets and, when one is picked, sends a four-part payload of image,
 * title, text and link to the matching ShareSDK platform. The constructor initialises ShareSDK and
 * loads the static TITLES array that the six-platform share overload reads. Both share overloads
 * end in the three-argument one, which reposts itself to the main looper when called from another
 * thread and then opens the dialog. The dialog's click callback calls shareToPlatform, which turns
 * the picked type code into platform-specific parameters, starts the share with a listener that
 * only logs, and passes the platform name to UMengHelper.
 */
package com.norvetra.sharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 分享类
 */

public class ShareUtil {
    private Context context;
    /**
     * Static and rewritten by every constructor call, so all instances share the titles from the
     * most recently used context; index i labels the same platform as ICONS[i] and TYPES[i].
     */
    public static String[] TITLES;
    public final static int[] ICONS = {R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon, R.drawable
            .sns_sina_icon, R.drawable.sns_qzone_icon, R.drawable.sns_qq_icon, R.drawable.sns_short_msg_icon};
    /**
     * Codes taken from PlatformType in the same order as ICONS; shareToPlatform branches on these
     * values, not on list position.
     */
    public final static int[] TYPES = {PlatformType.WeChat.getValue(), PlatformType.WechatMoments.getValue(),
            PlatformType.Sina.getValue(), PlatformType.QZone.getValue(), PlatformType.QQ.getValue(), PlatformType
            .ShortMessage.getValue()};

    public ShareUtil(Context mContext) {
        this.context = mContext;
        // The string array must hold at least six entries, since share(String, String[]) indexes
        // it with every ICONS position.
        TITLES = mContext.getResources().getStringArray(R.array.share_platform);
        ShareSDK.initSDK(mContext);
    }

    /**
     * Offers all six platforms in fixed order, pairing ICONS, TITLES and TYPES by index, then
     * hands the list to the three-argument overload.
     */
    public void share(String title, String[] shareContent) {
        ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
        for (int i = 0; i < ICONS.length; i++) {
            PlatformModel model = new PlatformModel();
            model.setIconId(ICONS[i]);
            model.setTitle(TITLES[i]);
            model.setType(TYPES[i]);
            platformList.add(model);
        }
        share(title, platformList, shareContent);
    }

    /**
     * @param title          弹出框标题
     * @param platformList   分享到的平台列表，如QQ\QZone...
     * @param shareContent   分享内容：图片地址、标题、正文、链接
     */
    public void share(final String title, final ArrayList<PlatformModel> platformList, final String[] shareContent) {
        // Off the main thread the call re-enters itself through a main-looper Handler and returns
        // at once, so the dialog is built only on the UI thread and the caller never waits for it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A page's GetShareContent arrives on the WebView's bridge thread; a Dialog needs the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    share(title, platformList, shareContent);
                }
            });
            return;
        }
        final ShareDialog mShareDialog = new ShareDialog(context, R.style.myDialog);
        mShareDialog.setTitle(title);
        mShareDialog.setPlatformList(platformList);
        mShareDialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
        mShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {

            @Override
            public void onItemClick(PlatformModel platform) {
                // The same shareContent array is read on each click, so its elements must stay in
                // place while the dialog is open.
                shareToPlatform(shareContent, platform);
            }
        });
        mShareDialog.show();
    }

    /**
     * 分享到平台
     */
    private void shareToPlatform(final String[] shareContent, PlatformModel platform) {
        String imagePath;
        String title;
        String contentTxt;
        String url;
        imagePath = shareContent[0];
        title = shareContent[1];
        contentTxt = shareContent[2];
        url = shareContent[3];
        Helper.log("imageUrl:" + imagePath + "\ntitle:" + title + "\ncontent:" + contentTxt + "\nlinkUrl:" + url);
        // Null or empty parts become empty strings after logging, so the later concatenation and
        // contains checks never see null.
        if (TextUtils.isEmpty(title)) title = "";
        if (TextUtils.isEmpty(contentTxt)) contentTxt = "";
        if (TextUtils.isEmpty(url)) url = "";
        if (TextUtils.isEmpty(imagePath)) imagePath = "";
        String platformName;
        Platform.ShareParams params = new Platform.ShareParams();
        // For every platform but SMS an image is attached: an http or https link ending in jpg,
        // jpeg or png goes to setImageUrl, and anything else, including an empty string or a local
        // file path, goes to setImagePath.
        if (platform.getType() != PlatformType.ShortMessage.getValue()) {
            if (isImageUrl(imagePath)) {
                params.setImageUrl(imagePath);
            } else {
                params.setImagePath(imagePath);
            }
        }
        if (platform.getType() == PlatformType.WeChat.getValue()) {
            params.setShareType(Platform.SHARE_WEBPAGE);

            params.setTitle(title);
            params.setText(contentTxt);
            params.setUrl(url);
            platformName = Wechat.NAME;

        } else if (platform.getType() == PlatformType.WechatMoments.getValue()) {
            params.setShareType(Platform.SHARE_WEBPAGE);

            // Moments receives the body text as its title and no separate text, so the title
            // element is not used for this platform.
            params.setTitle(contentTxt);
            params.setUrl(url);
            platformName = WechatMoments.NAME;

        } else if (platform.getType() == PlatformType.Sina.getValue()) {
            params.setTitle(title);
            if (!contentTxt.contains(url)) {
                contentTxt += url;
            }
            params.setText(contentTxt);
            platformName = SinaWeibo.NAME;

        } else if (platform.getType() == PlatformType.QZone.getValue()) {
            params.setTitle(title);
            params.setText(contentTxt);
            // QZone receives the same link as title link, site and site URL.
            params.setTitleUrl(url);
            params.setSite(url);
            params.setSiteUrl(url);
            platformName = QZone.NAME;

        } else if (platform.getType() == PlatformType.QQ.getValue()) {
            params.setTitle(title);
            params.setText(contentTxt);
            params.setTitleUrl(url);
            platformName = QQ.NAME;

        } else if (platform.getType() == PlatformType.ShortMessage.getValue()) {
            params.setTitle(title);
            if (!contentTxt.contains(url)) {
                contentTxt += " " + url;
            }
            params.setText(contentTxt);
            params.setImagePath(null);
            params.setImageUrl(null); // 只能进行文字分享
            platformName = ShortMessage.NAME;

        } else {
            // Any other type code shows a toast and returns before a platform is fetched, so
            // neither the listener nor UMengHelper is reached.
            Helper.toast(context, "不支持该平台分享");
            return;
        }
        Platform sharePlatform = ShareSDK.getPlatform(platformName);
        printPlatform(sharePlatform);
        // The listener is attached before share so that this share's callbacks reach it.
        sharePlatform.setPlatformActionListener(mPlatformActionListener);
        sharePlatform.share(params);
        // The platform name is passed to UMengHelper as soon as the share is started, without
        // waiting for the listener's result.
        UMengHelper.share(context, platformName);
    }

    /**
     * One listener serves every platform; each callback writes a single log line with the platform
     * name, and onError logs the action code rather than the Throwable.
     */
    PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Helper.log(platform.getName() + "分享 失败 ErrorCode: " + action);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

            Helper.log(platform.getName() + "分享 成功");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Helper.log(platform.getName() + "分享 取消");
        }
    };

    private void printPlatform(Platform platform) {
        String msg = "platform Name:" + platform.getName() + " ,isValid():" + platform.isValid() + ", SSODisable:" +
                platform.isSSODisable();
        Helper.log(msg);
    }

    private boolean isImageUrl(String imagePath) {
        boolean isImage = false;
        if (TextUtils.isEmpty(imagePath)) return isImage;
        imagePath = imagePath.toLowerCase(Locale.getDefault());
        isImage = imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".png");
        return isImage && imagePath.startsWith("http");
    }

    /**
     * Opens a connection and waits for the status line, so it blocks the calling thread; only a
     * 200 response gives true, while any other code, a malformed URL or an I/O error gives false.
     */
    public boolean isUrlValid(String imagePath) {
        boolean isValid = false;
        if (TextUtils.isEmpty(imagePath)) return isValid;
        HttpURLConnection con = null;
        try {
            URL url = new URL(imagePath);
            con = (HttpURLConnection) url.openConnection();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                isValid = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection is released whether the request succeeded or threw.
            if (con != null) con.disconnect();
        }
        return isValid;
    }
}
