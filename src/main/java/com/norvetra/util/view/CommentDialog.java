/*
 * Shows a CommentLayout as a full-screen dialog with the input at the bottom and a weighted empty
 * TextView filling the space above it, so a tap there closes the dialog. A wrapper listener
 * forwards voice and text events to the caller's CommentListener. It closes the dialog after a
 * recording succeeds, text is sent or the voice is cleared. Both constructors build the dialog at
 * once; showCommentDialog only shows it and asks for the soft keyboard.
 */
package com.norvetra.util.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ihimee.chs.R;

public class CommentDialog {

	private Dialog mDialog;
	private Activity mActivity;

	public CommentDialog(final Activity activity, final CommentListener mListener) {
		mActivity = activity;
		// Without a hint argument the input gets an empty hint.
		initCommentDialog(mListener, "");
	}
	
	public CommentDialog(final Activity activity, String hintStr, final CommentListener mListener) {
		mActivity = activity;
		initCommentDialog(mListener, hintStr);
	}
	
	private void initCommentDialog(final CommentListener mListener, String hintStr) {
		final CommentLayout commentLayout = new CommentLayout(mActivity);
		commentLayout.setCommentHint(hintStr);
		commentLayout.setAddEnabled(false);
		
		commentLayout.setCommentListener(new CommentListener() {
			@Override
			public void onVoiceSuccess(String voicePath, int time) {
				// The caller hears of the recording before the input is hidden and the dialog
				// closed.
				mListener.onVoiceSuccess(voicePath, time);
				commentLayout.hideInput();
				mDialog.dismiss();
			}
			
			@Override
			public void onVoiceStart() {
				mListener.onVoiceStart();
			}
			
			@Override
			public void onVoiceError(String errorInfo) {
				mListener.onVoiceError(errorInfo);
			}
			
			@Override
			public void onSendText(String text) {
				// Here the input is hidden and the dialog closed before the caller receives the
				// text.
				commentLayout.hideInput();
				mDialog.dismiss();
				mListener.onSendText(text);
			}
			
			@Override
			public void onVoiceClear() {
				// Clearing only closes the dialog; the caller's listener is not told.
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(mActivity, R.style.myDialog2);
		mDialog.setCanceledOnTouchOutside(true);

		TextView mTextView = new TextView(mActivity);
		// A height of 0 with weight 1 gives the filler all the height the comment layout leaves
		// over.
		LinearLayout.LayoutParams mTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		mTextParams.weight = 1.0f;
		LinearLayout mLayout = new LinearLayout(mActivity);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(mTextView, mTextParams);
		mLayout.addView(commentLayout);
		mLayout.setGravity(Gravity.BOTTOM);

		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentLayout.hideInput();
				mDialog.dismiss();
			}
		});

		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mDialog.setContentView(mLayout, mParams);

		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottomShow);

		WindowManager.LayoutParams params = window.getAttributes();
		// The window fills the screen so the filler covers everything above the input and catches
		// taps there.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	public void showCommentDialog() {
		// The check keeps a dialog that is already showing from being shown again.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
			// Set after show so the keyboard opens with the dialog and stays visible.
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
