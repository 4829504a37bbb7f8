/*
 * Login screen that checks the typed user name and password, sends them through
 * LoginHelper.requestLoginServer, and on success finishes with RESULT_OK for the caller. Accounts
 * remembered in LoginCache are used two ways: main() fills in the last login user unless the
 * intent asks to add an account, and the arrow opens a drop-down of saved accounts to pick from or
 * delete. Each field's clear button is shown only while that field has focus and non-blank text.
 * This is recomputed on every text and focus change. Back, or the top bar's left button, ends the
 * screen with RESULT_CANCELED.
 */
package com.norvetra.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvetra.WebActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.AccountTipAdapter;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {

	/**
	 * Request code for which a RESULT_OK in onActivityResult counts as a finished login.
	 */
	public static final int REGISTER_REQUEST_CODE = 10;

	private TopBar mTopBar;

	private EditText userNameEdit;

	private EditText passwordEdit;

	/**
	 * Intent extra and saved-state key. True means the screen was opened to add another account,
	 * so no saved account is filled in and the account arrow is hidden.
	 */
	public static final String NEW_LOGIN = "add_account";

	private boolean addAccount = false;

	private ImageView arrowView;

	private ImageView delUserView;

	private ImageView delPwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		initTopBar();

		userNameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		arrowView = (ImageView) findViewById(R.id.arrow_btn);
		delUserView = (ImageView) findViewById(R.id.del_username_btn);
		delPwdView = (ImageView) findViewById(R.id.del_pwd_btn);
		// Must come after the lookups above, because it attaches a listener to arrowView directly
		// and that field would still be null before them.
		initLoginBtn();

		initForgetText();
		initViewListener();

	}

	private void initTopBar() {
		mTopBar = (TopBar) findViewById(R.id.login_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});

	}

	private void initLoginBtn() {

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so an all-space entry counts as empty and is rejected
				// with a toast before any request is sent.
				String uName = userNameEdit.getText().toString().trim();
				String upwd = passwordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(uName)) {
					Helper.toast(getApplicationContext(), R.string.username_is_null);
					return;
				}
				if (TextUtils.isEmpty(upwd)) {
					Helper.toast(getApplicationContext(), R.string.password_is_null);
					return;
				}

				login(uName, upwd);
			}
		});

		arrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountList();
			}
		});

	}

	@Override
	protected void main() {
		// Set by LoginHelper.startLogin when it opens this screen.
		addAccount = getIntent().getBooleanExtra(NEW_LOGIN, false);

		// Normal login: fill in the last account's name and password, show the arrow only if any
		// account is cached, and hide the top bar's back button.
		if (!addAccount) {
			LoginCache login = new LoginCache(this);
			UserInfo user = login.getLastLoginUser();
			login.close();
			if (user != null) {
				userNameEdit.setText(user.getUserName());
				passwordEdit.setText(user.getPassword());

			}

			showDeleteView();
			mTopBar.setLeftVisible(false);
		} else {
			// Adding an account: the saved-account drop-down is not offered.
			arrowView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the add-account flag across recreation; onRestoreInstanceState reads it back with
		// false as the default.
		outState.putBoolean(NEW_LOGIN, addAccount);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		addAccount = savedInstanceState.getBoolean(NEW_LOGIN, false);
	}

	private void initViewListener() {
		delUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEdit.setText("");
			}
		});

		delPwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
			}
		});

		userNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				delUserBtnVisible();
			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				delPwdBtnVisible();
			}
		});

		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				delPwdBtnVisible();
			}
		});

		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				delUserBtnVisible();
			}
		});

	}

	/**
	 * Shows the clear button only when the field has focus and its trimmed text is non-empty. For
	 * example, "  " trims to length 0, so the button stays hidden. Runs on each text change, each
	 * focus change and after an account is picked.
	 */
	private void delUserBtnVisible() {
		String userName = userNameEdit.getText().toString().trim();
		if (userNameEdit.isFocused() && userName.length() > 0) {
			delUserView.setVisibility(View.VISIBLE);
		} else {
			delUserView.setVisibility(View.GONE);
		}
	}

	private void delPwdBtnVisible() {
		String password = passwordEdit.getText().toString().trim();
		if (passwordEdit.isFocused() && password.length() > 0) {
			delPwdView.setVisibility(View.VISIBLE);
		} else {
			delPwdView.setVisibility(View.GONE);
		}
	}

	private void initForgetText() {
		findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), WebActivity.class);

				// FORGET_PASSWORD is a format string filled, in order, with the Android client
				// type, the app_old string resource and the key from getKey().
				String url = String.format(
						BaseURL.FORGET_PASSWORD,
						Base.ANDROID, getString(R.string.app_old), getKey());
				intent.putExtra("UrlPath", url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Loads every cached account only to decide whether the arrow is worth showing.
	 */
	private void showDeleteView() {
		LoginCache sql = new LoginCache(this);
		ArrayList<UserInfo> userList = sql.getAll();
		sql.close();

		arrowView.setVisibility(userList.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Re-reads the accounts each time the list is opened, so deletions made since the last opening
	 * show up. Returns without a popup when none are cached.
	 */
	private void showAccountList() {
		LoginCache sql = new LoginCache(this);
		final ArrayList<UserInfo> userList = sql.getAll();
		sql.close();

		if (userList.size() == 0) {
			return;
		}
		// The arrow points up while the popup is open; the dismiss listener turns it back down.
		arrowView.setImageResource(R.drawable.arrow_up);

		View v = LayoutInflater.from(this).inflate(R.layout.account_tip_layout, null);
		int width = DeviceUtil.getDisplayWidth(this);
		// The popup spans the full display width and grows to fit its list.
		final PopupWindow popupWindow = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView mListView = (ListView) v.findViewById(R.id.account_view);

		AccountTipAdapter adapter = new AccountTipAdapter(userList, new AccountTipAdapter.TipAccountListener() {
			@Override
			public void onClickDelete(int position) {
				// Dismissing first also resets the arrow through the dismiss listener. Here
				// position indexes userList, the same list the adapter was built from.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				UserInfo user = userList.get(position);
				deleteAccountDialog(user);
			}
		});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserInfo mUser = userList.get(position);
				// Fills both fields from the chosen account, then recomputes the clear buttons for
				// the new text.
				userNameEdit.setText(mUser.getUserName());
				passwordEdit.setText(mUser.getPassword());

				delUserBtnVisible();
				delPwdBtnVisible();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowView.setImageResource(R.drawable.arrow_down);
			}
		});

		// Focusable, outside-touchable and a background drawable together let a touch outside the
		// popup, or the back key, close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
		// Drops the list down directly below the divider view, with no offset.
		popupWindow.showAsDropDown(findViewById(R.id.devider_view), 0, 0);

	}

	/**
	 * Asks for confirmation, naming the account in the message. The account is removed from
	 * LoginCache only on confirm; the other button does nothing.
	 */
	private void deleteAccountDialog(final UserInfo userInfo) {
		DialogUtil.showSureDialog(this, String.format(getString(R.string.delete_account_alert), userInfo.getUserName()),
				new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				LoginCache sql = new LoginCache(LoginActivity.this);
				sql.deleteUser(userInfo);
				sql.close();

				// 删除的是当前账号
				String uName = userNameEdit.getText().toString().trim();
				// The fields are cleared only if they still show the deleted name, so other typed
				// text is kept.
				if (uName.equals(userInfo.getUserName())) {
					userNameEdit.setText("");
					passwordEdit.setText("");
				}
			}

			@Override
			public void onClearClick() {
			}
		});
	}

	private void login(String uName, String upwd) {

		// The progress dialog is removed in both callbacks, including a network failure, which
		// LoginHelper also reports through onError.
		showCustomDialog(getString(R.string.logining));
		LoginHelper.requestLoginServer(application, uName, upwd, new LoginHelper.LoginListener() {

			@Override
			public void onSuccess(LoginModel model) {
				removeCustomDialog();

				loginSuccess();
			}

			@Override
			public void onError(String response) {
				removeCustomDialog();
				// Errors are only logged here; on a network failure LoginHelper shows its own
				// toast.
				Helper.log(response);
			}
		});
	}

	/**
	 * Used both by a normal login and by a successful return from registration with
	 * REGISTER_REQUEST_CODE. Hides the keyboard before finishing with RESULT_OK.
	 */
	protected void loginSuccess() {
		Helper.hideInputMethod(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
			loginSuccess();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// RESULT_CANCELED lets the caller tell backing out apart from logging in.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		IhimeeClient.cancel(this);
		super.onDestroy();
	}

}
