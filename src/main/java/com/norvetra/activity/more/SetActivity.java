/*
 * Settings screen that sends each row tap to feedback, about, language, an update check, cache
 * clearing or sign-out. The cache row shows a size total built from four folders plus the image
 * loader's disk cache. The clearing task deletes under those same places, along with per-user
 * study caches, and then recomputes the total. Sign-out and a confirmed language change both close
 * the screen with a result code from MyFragment, so the caller can react. The update listener set
 * on UmengUpdateAgent is cleared again in onDestroy.
 */
package com.norvetra.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.BasePath;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.login.LoginHelper;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.DialogUtil.AlertDialogListener;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.tabview.UISingleView.ClickListener;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SetActivity extends BaseActivity {

    private UISingleView feedbackView;

    private UISingleView clearCacheView;

    private UISingleView languageView;

    private UISingleView updateVersionView;

    private UISingleView aboutView;

    private UISingleView exitAccountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTopbar and initLayout look up views by id. initLayout
        // must run before initListener, because the listeners attach to the fields it assigns.
        setContentView(R.layout.more_setting);
        initTopbar();
        initLayout();
        initListener();
    }

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void main() {

    }

    /**
     * 初始化标题栏
     */
    private void initTopbar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.more_set_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                // Closes without calling setResult, so the caller gets no result code from this
                // path.
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        feedbackView = (UISingleView) findViewById(R.id.feedback_view);
        clearCacheView = (UISingleView) findViewById(R.id.clear_cache_view);
        languageView = (UISingleView) findViewById(R.id.language_view);
        // The row is hidden, so the listener initListener attaches to it cannot be reached while
        // it stays GONE.
        languageView.setVisibility(View.GONE);
        // The cache size is computed here, during onCreate, by walking the cache folders on the
        // calling thread.
        clearCacheView.setRightSubTitle(getCacheSizeStr());
        updateVersionView = (UISingleView) findViewById(R.id.update_version_view);
        aboutView = (UISingleView) findViewById(R.id.about_view);
        exitAccountView = (UISingleView) findViewById(R.id.set_table_exit);
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        feedbackView.setClickListener(new ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(SetActivity.this, FeedbackActivity.class);
            }
        });
        clearCacheView.setClickListener(new ClickListener() {
            @Override
            public void onClick(int index) {
                // Nothing is deleted yet; clearCache only asks for confirmation first.
                clearCache();
            }
        });
        updateVersionView.setClickListener(new ClickListener() {

            @Override
            public void onClick(int index) {
                updateVersion();
            }
        });
        aboutView.setClickListener(new ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(SetActivity.this, AboutActivity.class);
            }
        });
        exitAccountView.setClickListener(new ClickListener() {
            @Override
            public void onClick(int index) {
                exitAccountDialog();

            }
        });
        languageView.setClickListener(new ClickListener() {
            @Override
            public void onClick(int index) {
                // Started with LANGUAGE_CODE as the request code, so its outcome comes back
                // through onActivityResult below.
                IntentUtil.start_activity(SetActivity.this, LanguageActivity.class, MyFragment.LANGUAGE_CODE);
            }
        });
    }

    /**
     * 更新版本
     */
    private void updateVersion() {
        // The listener is registered before forceUpdate, so the response of this check reaches it.
        // It is set on the agent itself, which is why onDestroy resets it to null.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // Status 0 opens the update dialog with the returned info, status 1 shows the
                    // already-latest toast, and any other status is ignored.
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
                        break;
                    case 1:
                        Helper.toast(getApplicationContext(), R.string.more_refresh_already_latest);
                        break;
                    default:
                        break;
                }
            }
        });

        UmengUpdateAgent.forceUpdate(this);
    }

    /**
     * 退出对话框
     */
    private void exitAccountDialog() {
        // Only the sure button signs out; the other button just dismisses the dialog.
        Dialog dialog = DialogUtil.getDialog(SetActivity.this, getString(R.string.sure_exit_account), new AlertDialogListener() {
            @Override
            public void onSureClick() {
                exitAccount();
            }

            @Override
            public void onClearClick() {
            }
        });
        dialog.show();
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        StringBuilder sb = new StringBuilder();
        // When picture display is on, the message gets an extra first line saying the
        // my_picture_str content is cleared too. The result is two lines: that notice, then the
        // general warning.
        if (getPerson().isShowPicture()) {
            sb.append("清空缓存后 ");
            sb.append("\"");
            sb.append(getString(R.string.my_picture_str));
            sb.append("\"");
            sb.append(" 也会一并清空");
            sb.append('\n');
        }
        sb.append(getString(R.string.more_cache_clear_warn_str));
        DialogUtil.showSureDialog(this, sb.toString(), new AlertDialogListener() {
            @Override
            public void onSureClick() {
                // The deletion runs in the background, and only after the user confirms.
                new ClearCacheTask().execute();
            }

            @Override
            public void onClearClick() {
            }
        });
    }

    /**
     * 清空缓存异步任务
     */
    class ClearCacheTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // 弹出清理中提示框
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
            // already showing while files are deleted.
            showCustomDialog(getResources().getString(R.string.more_clearing_cache_str));
        }

        @Override
        protected String doInBackground(String... params) {
            // Deletes under the same four paths that getCacheSizeStr measures, so the size
            // recomputed in onPostExecute reflects this work.
            FileManager manager = FileManager.getInstance();
            // 删除文件
            manager.deleteFileChildren(BasePath.CACHE_PATH);
            manager.deleteFileChildren(BasePath.STUDY_PATH);
            manager.deleteFileChildren(BasePath.CHAT_PATH);
            manager.deleteFileChildren(BasePath.STUDY_PATH_PICTURE_BOOK);
            // 删除图片的缓存
            CustomImageLoader.getInstance().clearDiskCache();
            // 清除ID
            FriendCache.clearLastID(SetActivity.this);
            // 清空文本缓存
            StudyCache sCache = new StudyCache(SetActivity.this, getPerson().getId());
            // Both text caches are keyed by the current user id, and each one is closed right
            // after it is cleared.
            sCache.clearAll();
            sCache.close();
            StudyPictureCache pCache = new StudyPictureCache(SetActivity.this, getPerson().getId());
            pCache.clearAll();
            pCache.close();
            // The result is unused; onPostExecute only refreshes the size and closes the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Back on the UI thread, the size label is recomputed before the progress dialog goes
            // away.
            clearCacheView.setRightSubTitle(getCacheSizeStr());
            removeCustomDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task also removes the dialog, so it does not stay on screen.
            removeCustomDialog();
        }

    }

    /**
     * Appends a formatted total to the label string. For example, folder sizes of 1000, 2000, 0
     * and 0 plus an image disk cache of 3000 sum to 6000, which is passed to formatFileSize.
     */
    private String getCacheSizeStr() {
        StringBuffer sb = new StringBuffer(getString(R.string.more_cache_size_str));
        FileManager fileManager = FileManager.getInstance();
        long size = fileManager.getFileSize(new File(BasePath.CACHE_PATH));
        long studySize = fileManager.getFileSize(new File(BasePath.STUDY_PATH));
        long chatSize = fileManager.getFileSize(new File(BasePath.CHAT_PATH));
        long pBooksize = fileManager.getFileSize(new File(BasePath.STUDY_PATH_PICTURE_BOOK));
        long cacheSize = CustomImageLoader.getInstance().getDiskCacheSize();
        long totalSize = size + cacheSize + chatSize + studySize + pBooksize;
        String totalSizeStr = fileManager.formatFileSize(totalSize);
        sb.append(totalSizeStr);
        return sb.toString();
    }

    /**
     * 退出账号
     */
    private void exitAccount() {
        // 清除缓存数据
        MainActivityCache.clearAllCache(this, getPerson().getUserName());
        // 清除个人信息
        LoginHelper.exitLogin(application);
        // The user name used to clear MainActivityCache was read from getPerson before
        // LoginHelper.exitLogin ran; push is stopped afterwards.
        NorvetraPush.getInstance().stopPush(this);
        // 清除正在播放列表
        Intent stopIntent = new Intent("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
        // Any receiver registered for this action is asked to stop playback and clear its
        // playlist.
        this.sendBroadcast(stopIntent);
        // 清除所有通知
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted.
        mNotificationManager.cancelAll();
        // 返回结果并关闭
        setResult(MyFragment.EXIT_CODE);
        // The EXIT_CODE result set just before this tells the caller that the account was signed
        // out.
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a language screen that returned RESULT_OK closes this screen; any other result
        // leaves it open.
        if (requestCode == MyFragment.LANGUAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes LANGUAGE_CODE upward as this screen's own result code.
                setResult(MyFragment.LANGUAGE_CODE);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reuses the launching intent, so the new instance starts the same way while this one
        // finishes, and it rebuilds with the new configuration.
        Intent mIntent = getIntent();
        finish();
        startActivity(mIntent);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The listener set on the agent is an inner class of this activity, so it is cleared to
        // stop update callbacks from arriving after destruction.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

}
