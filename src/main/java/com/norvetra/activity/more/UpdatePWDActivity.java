/*
 * Change-password screen whose title-bar right button checks the three fields and then posts the
 * old and new password with the session key. On a successful reply, the locally stored last-login
 * user gets the new password and the screen closes. A network failure shows a toast instead. A
 * progress dialog covers the request and is removed in onFinish.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class UpdatePWDActivity extends BaseActivity {

    private EditText oldPwdEdit;

    private EditText newPwdEdit;

    private EditText repeatPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        initTopBar();
        // The fields are assigned after initTopBar, which works because the click listener reads
        // them only when tapped.
        oldPwdEdit = (EditText) findViewById(R.id.change_oldpwd_edit);
        newPwdEdit = (EditText) findViewById(R.id.change_newpwd_edit);
        repeatPwdEdit = (EditText) findViewById(R.id.change_repeatpwd_edit);
    }

    @Override
    protected void main() {
    }

    /**
     * 初始化标题
     */
    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.change_pwd_topbar);
        mTopBar.setRightBtnText(R.string.finish_str);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                // Hides the keyboard before closing.
                Helper.hideInputMethod(UpdatePWDActivity.this);
                finish();
            }

            @Override
            public void rightBtnClick() {
                // The values are trimmed, so leading and trailing spaces count toward neither the
                // length rule nor the match check.
                String oldPwd = oldPwdEdit.getText().toString().trim();
                String newPwd = newPwdEdit.getText().toString().trim();
                String repeatPwd = repeatPwdEdit.getText().toString().trim();
                // An empty old or new password gets its own message before the length rule runs.
                if (TextUtils.isEmpty(oldPwd)) {
                    Helper.toast(UpdatePWDActivity.this, R.string.people_changepwd_input_old_pwd);
                    return;
                }

                if (TextUtils.isEmpty(newPwd)) {
                    Helper.toast(UpdatePWDActivity.this, R.string.new_pwd_null);
                    return;
                }

                // checkLength toasts on failure, and && stops at the first failing field, so only
                // one toast appears. For example, an old password of "abc" fails and the new one
                // is never measured. An empty repeat field also fails here.
                if (checkLength(oldPwd) && checkLength(newPwd) && checkLength(repeatPwd)) {
                    // The new and repeat values are compared only after all three lengths pass.
                    if (newPwd.equals(repeatPwd)) {
                        requestChangePWD();

                    } else {
                        Helper.toast(UpdatePWDActivity.this, R.string.pwd_not_same);
                    }
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void requestChangePWD() {
        showCustomDialog();
        // Reads the fields again with the same trimming used during validation.
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("OldPwd", oldPwd);
        params.put("NewPwd", newPwd);
        IhimeeClient.post(this, BaseURL.CHANGE_PASSWORD, params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                BaseModel model = ParseJSON.baseValidate(jsonObject);
                // The reply counts as success only when ParseJSON.baseModel returns true; only
                // then does the toast, local save and close happen.
                if (ParseJSON.baseModel(UpdatePWDActivity.this, model)) {
                    Helper.toast(UpdatePWDActivity.this, R.string.people_changepwd_success_str);
                    // Updates the stored login record so that it holds the new password.
                    changeUserInfo();
                    finish();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                Helper.toast(UpdatePWDActivity.this, getString(R.string.network_data_no));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Removing the dialog here covers both the success and failure branches.
                removeCustomDialog();
            }

        });
    }

    /**
     * 修改密码成功后，修改本地数据库密码
     */
    private void changeUserInfo() {
        // Uses the same trimmed value that was sent to the server.
        String newPwd = newPwdEdit.getText().toString().trim();
        LoginCache cache = new LoginCache(this);
        UserInfo mUserInfo = cache.getLastLoginUser();
        mUserInfo.setPassword(newPwd);
        cache.saveUser(mUserInfo);
        cache.close();
    }

    /**
     * 密码的长度是否合法
     */
    private boolean checkLength(String pwd) {
        boolean isSuccess = true;
        // The allowed range is 6 to 16 characters inclusive: 5 or 17 characters fail, while 6 and
        // 16 pass.
        if ((pwd.length() < 6) || (pwd.length() > 16)) {
            Helper.toast(this, R.string.pwd_alert);
            isSuccess = false;
        }
        return isSuccess;
    }
}
