/*
 * Sends the user's typed feedback to the server and closes the screen when the server accepts it.
 * The top bar's right button calls requestFeedback, which posts the key, client type, trimmed text
 * and app version. A successful response goes to feedbackHttpSuccess, and a progress dialog covers
 * the request until onFinish.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText feedbackEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);

		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		initTopBar();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.feedback_topbar);
		mTopBar.setRightBtnText(getString(R.string.submit));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				requestFeedback();
			}

			@Override
			public void leftBtnClick() {
				FeedbackActivity.this.finish();
			}
		});
	}

	@Override
	protected void main() {

	}

	/** 发送反馈意见请求 */
	private void requestFeedback() {
		// Trimming makes input that is only whitespace count as empty, and empty input sends
		// nothing and shows no message.
		String feedbackStr = feedbackEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(feedbackStr)) {
			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", getKey());
			params.put("ClientType", "0");
			params.put("ContentDesc", feedbackStr);
			params.put("Version", Helper.getVersionName(this));
			showCustomDialog(getString(R.string.submiting));
			IhimeeClient.post(this, BaseURL.FEEDBACK_URL, params, new RequestInterface() {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					feedbackHttpSuccess(jsonObject);
				}

				@Override
				public void onFailure(String errorResponse) {
					super.onFailure(errorResponse);
					// On failure the typed text stays in place so the user can submit again.
					Helper.toast(FeedbackActivity.this, R.string.network_data_no);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish removes the dialog on both the success path and the failure path.
					removeCustomDialog();
				}
			});
		}
	}

	/**
	 * 处理反馈请求结果
	 * 
	 * @param jsonObj
	 */
	public void feedbackHttpSuccess(JSONObject jsonObj) {
		// Shows the server's Desc text, clears the field and closes only when ParseJSON.baseModel
		// accepts the response; otherwise the screen and the text stay as they are.
		BaseModel model = ParseJSON.baseValidate(jsonObj);
		if (ParseJSON.baseModel(this, model)) {
			JSONObject result = jsonObj.optJSONObject("Result");
			String desc = result.optString("Desc");
			Helper.toast(this, desc);
			feedbackEdit.setText("");
			this.finish();
		}
	}
}
