package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ihimee.chs.R;

/**
 * Spinning progress with a line of text under it. The title is shown as that text, not in a title
 * bar.
 */
public class CustomProgressDialog extends Dialog {

	private TextView mMessageView;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.custom_progress_dialog);
		mMessageView = (TextView) findViewById(R.id.progress_message_view);
	}

	@Override
	public void setTitle(CharSequence title) {
		mMessageView.setText(title);
		mMessageView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}
}
