/*
 * Lets the user change their avatar and birthday and shows their current nickname, birthday and
 * avatar. An avatar change runs in three steps across activity results: SelectPhotoActivity
 * returns one image, a scaled copy is cropped square by ClipActivity, and the cropped file is
 * uploaded with a progress dialog. When an upload is accepted, the new avatar URL is stored on the
 * person and in the login cache, then an UPDATE_USER_AVATAR notice is sent so other screens can
 * reload. A birthday picked in a date dialog is posted only if it differs from the stored one, and
 * it is saved on the person after the server accepts it. Requests for this activity are cancelled
 * if the progress dialog is cancelled or the activity is destroyed.
 */
package com.norvetra.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.Helper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.dateselect.DateSelectUtil;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户修改头像界面
 *
 */
public class MySelfActivity extends BaseActivity {

    /**
     * Request codes for the picker and crop screens; onActivityResult switches on them to move the
     * avatar flow to its next step.
     */
    private static final int SELECT_PICTURE = 102;
    private static final int PICTURE_CROP = 103;

    private ImageView photoImage;
    private UISingleView myNickNameView, myBirthdayView;
    /**
     * Null whenever no upload progress dialog is open; showDialogView and removeDialog both depend
     * on this.
     */
    private CustomProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_self_layout);
        initTopBar();

        photoImage = (ImageView) findViewById(R.id.more_photo_img_view);
        myNickNameView = (UISingleView) findViewById(R.id.self_nickname_view);
        myNickNameView.haveChild(false);
        myBirthdayView = (UISingleView) findViewById(R.id.self_birthday_view);

        initListener();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.topbar_widget);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                MySelfActivity.this.finish();
            }
        });
    }

    @Override
    protected void main() {
        // Fills the screen from the current person; initUserInfo is called again after each
        // successful change.
        initUserInfo();
    }

    private void initListener() {
        findViewById(R.id.self_upload_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        myBirthdayView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                showDateDialog();
            }
        });
    }

    private void initUserInfo() {
        myNickNameView.setRightSubTitle(getPerson().getNickName());

        if (TextUtils.isEmpty(getPerson().getBirthday())) {
            myBirthdayView.setRightSubTitle(getString(R.string.unset_birthday));
        } else {
            myBirthdayView.setRightSubTitle(getPerson().getBirthday());
        }

        CustomImageLoader imageLoader = CustomImageLoader.getInstance();
        imageLoader.downLoad(getPerson().getAvatar(), photoImage,
                        imageLoader.getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR), null);
    }

    /**
     * 打开选择图片界面
     */
    private void showPhotoDialog() {
        Intent intent = new Intent();
        // MaxNumber 1 limits the picker to one image, which is why only the first returned item is
        // used.
        intent.putExtra("MaxNumber", 1);
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, SELECT_PICTURE);
    }

    /**
     * 头像剪切
     */
    private void startPhotoZoom(String filePath) {
        // The chosen photo is scaled into a temp file, and that temp path is what the crop screen
        // receives.
        String imagePath = Helper.getTempImagePath();
        ScalePhoto.scalePhoto(filePath, imagePath);
        Intent intent = new Intent(this, ClipActivity.class);
        intent.putExtra("imagePath", imagePath);
        // Asks the crop screen for a square clip.
        intent.putExtra("clip_type_square", true);
        startActivityForResult(intent, PICTURE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
                if(resultCode == RESULT_OK){
                    ArrayList<FileItem> list = data.getParcelableArrayListExtra("select_images");
                    // Takes the first selected item; with MaxNumber set to 1, only one is
                    // expected.
                    FileItem mFileItem = list.get(0);
                    File file = new File(mFileItem.getPath());
                    // File.length returns 0 both for an empty file and for one that does not
                    // exist, so both cases end in the invalid-image toast.
                    if(file.length() > 0){
                        //裁剪
                        startPhotoZoom(mFileItem.getPath());
                    }else{
                        Helper.toast(MySelfActivity.this, getString(R.string.image_invalid));
                    }
                }
                break;
            case PICTURE_CROP:
                if (resultCode == RESULT_OK) {
                    // The crop screen returns the path of the cropped image under resultImagePath,
                    // and that file is what gets uploaded.
                    String resultPath = data.getStringExtra("resultImagePath");
                    requestUploadAvatar(resultPath);
                }
                break;
            default:
                break;
        }
    }

    private void showDateDialog() {
        // The dialog starts on today's date unless a birthday is already stored, in which case it
        // starts on that birthday.
        String currentTime = DateFormat.date(System.currentTimeMillis());
        if (!TextUtils.isEmpty(getPerson().getBirthday())) {
            currentTime = getPerson().getBirthday();
        }

        DateSelectUtil.showDateDialog(this, currentTime, new DateSelectUtil.OnDateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // Picking the same date as the stored birthday sends no request.
                if (!date.equals(getPerson().getBirthday())) {
                    requestChangeUserInfo(date);
                }
            }
        });
    }

    /**
     * 更换头像
     */
    private void requestUploadAvatar(String path) {
        try {
            // The dialog opens at 0% before the request starts; progress callbacks then update its
            // title.
            showDialogView(getString(R.string.upload_image_now) + " 0%");

            IhimeeHttpParams params = new IhimeeHttpParams();
            params.put("Key", getKey());
            // Putting a File can throw FileNotFoundException, which is caught below.
            params.put("file1", new File(path));

            IhimeeClient.post(this, BaseURL.UPLOAD_USER_PHOTO,
                    params, new RequestInterface() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObject) {
                            super.onSuccess(statusCode, jsonObject);
                            uploadAvatarHttpSuccess(jsonObject);
                        }

                        @Override
                        public void onProgress(int percent) {
                            super.onProgress(percent);
                            // For example, a callback of 45 changes the title to the upload text
                            // followed by 45%; showDialogView only retitles the dialog that is
                            // already showing.
                            showDialogView(getString(R.string.upload_image_now) + " " + percent + "%");
                        }

                        @Override
                        public void onFailure(String errorResponse) {
                            super.onFailure(errorResponse);
                            Helper.toast(MySelfActivity.this, R.string.network_data_no);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The dialog is closed here, whether the upload succeeded or failed.
                            removeDialog();
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The dialog was already shown above, so it must be closed here as well, or it would
            // stay open with no request running.
            removeDialog();
        }
    }

    private void uploadAvatarHttpSuccess(JSONObject jsonObject) {
        BaseModel baseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(this, baseModel)) {
            // The new avatar URL is read from Result.Avatar in the response.
            String avatarUrl = jsonObject.optJSONObject("Result").optString("Avatar");
            getPerson().setAvatar(avatarUrl);
            // The cached last-login record gets the new URL as well, so the stored user matches
            // the person in memory.
            updateLocalAvatar(avatarUrl);
            // MyFragment listens for this action and reloads its header.
            NoticeManageCenter.getInstance().sendNotice(new Intent("norvetra.action.UPDATE_USER_AVATAR"));
            Helper.toast(MySelfActivity.this, R.string.update_success);
            initUserInfo();
        }
    }

    private void updateLocalAvatar(String avatarUrl) {
        LoginCache cache = new LoginCache(this);
        UserInfo user = cache.getLastLoginUser();
        user.setAvatar(avatarUrl);
        cache.saveUser(user);
        // The cache is closed as soon as the save is done.
        cache.close();
    }

    /**
     * 请求接口，更改个人信息(生日)
     */
    private void requestChangeUserInfo(final String mDate) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        // The date string is sent as the dialog produced it, the same form that is stored on the
        // person after success.
        params.put("Birthday", mDate);

        IhimeeClient.post(this, BaseURL.CHANGE_USERINFO, params,
                new RequestInterface() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        super.onSuccess(statusCode, jsonObject);
                        // mDate is final so the callback can use it; the person is updated only
                        // after the response validates.
                        changeUserInfoHttpSuccess(mDate, jsonObject);
                    }

                    @Override
                    public void onFailure(String errorResponse) {
                        super.onFailure(errorResponse);
                        Helper.toast(MySelfActivity.this, R.string.network_data_no);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private void changeUserInfoHttpSuccess(String mDate, JSONObject jsonObject) {
        BaseModel baseModel = ParseJSON.baseValidate(jsonObject);
        if (ParseJSON.baseModel(this, baseModel)) {
            getPerson().setBirthday(mDate);
            initUserInfo();
            Helper.toast(MySelfActivity.this, R.string.update_success);
        }
    }

    private void showDialogView(String title) {
        // The first call creates and shows the dialog with the given title; later calls only
        // change the title, and only while it is still showing.
        if (mDialog == null) {
            mDialog = new CustomProgressDialog(this, R.style.myDialog);
            // Touching outside cannot close it; cancelling it, for example with back, runs the
            // listener below, which stops the upload.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setTitle(title);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    // Cancels the requests tied to this activity, here the avatar upload, and then
                    // closes the dialog.
                    IhimeeClient.cancel(MySelfActivity.this);
                    removeDialog();
                }
            });
            mDialog.show();
        } else if (mDialog.isShowing()) {
            mDialog.setTitle(title);
        }
    }

    private void removeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Reset to null so the next upload creates a new dialog instead of only retitling a
            // dismissed one.
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending for this activity once it is destroyed.
        IhimeeClient.cancel(this);
    }
}
