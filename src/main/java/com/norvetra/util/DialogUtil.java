/*
 * Builds modal dialogs from layout files: each public method inflates a layout, fills in its
 * texts, wires click handlers that forward to the caller's listener, then hands the dialog and
 * view to setDialogView for size and placement. getDialog returns its dialog unshown so the caller
 * picks when to show it, while the other builders show theirs at once. showSavePhoto chains
 * showSimpleDialog with Helper.savePhoto. AlertDialogListener carries the two answers of the sure
 * dialog.
 */
package com.norvetra.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.Arrays;
import java.util.List;

/**
 * The app's small dialogs. Each is centred, as wide as the display less 50dp, and closes itself
 * before calling back.
 */
public class DialogUtil {

	/**
	 * A message with cancel and sure buttons.
	 */
	public static void showSureDialog(Context context, String message, AlertDialogListener listener) {
		getDialog(context, message, listener).show();
	}

	/**
	 * The dialog of showSureDialog, not yet shown.
	 */
	public static Dialog getDialog(Context context, String message, final AlertDialogListener listener) {
		// Declared final so the click handlers below can dismiss it; they can only fire after the
		// dialog is shown.
		final Dialog mDialog = new Dialog(context, R.style.myDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure, null);
		TextView messageView = (TextView) view.findViewById(R.id.dialog_message_view);
		messageView.setText(message);
		view.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Dismiss runs before the callback, so the dialog is already closed even if the
				// listener throws.
				listener.onSureClick();
			}
		});
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The cancel button reports onClearClick, but a tap outside the dialog cancels it
				// without calling either method.
				listener.onClearClick();
			}
		});
		setDialogView(context, mDialog, view);
		return mDialog;
	}

	/**
	 * One action; tapping outside closes it without the action.
	 */
	public static void showSimpleDialog(Context context, String actionText, final View.OnClickListener listener) {
		final Dialog mDialog = new Dialog(context, R.style.myDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);
		TextView actionView = (TextView) view.findViewById(R.id.dialog_action_view);
		actionView.setText(actionText);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onClick(v);
			}
		});
		setDialogView(context, mDialog, view);
		mDialog.show();
	}

	/**
	 * A message with one button; the listener may be null.
	 */
	public static void showSimpleSureDialog(Context context, String message, String buttonText,
			final View.OnClickListener listener) {
		final Dialog mDialog = new Dialog(context, R.style.myDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_sure, null);
		TextView messageView = (TextView) view.findViewById(R.id.dialog_message_view);
		messageView.setText(message);
		TextView button = (TextView) view.findViewById(R.id.dialog_sure_btn);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		setDialogView(context, mDialog, view);
		mDialog.show();
	}

	/**
	 * A list of choices under an optional title (none when null or empty).
	 */
	public static void showListDialog(Context context, String title, List<String> items,
			final AdapterView.OnItemClickListener itemListener) {
		final Dialog mDialog = new Dialog(context, R.style.myDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
		TextView titleView = (TextView) view.findViewById(R.id.item_title_view);
		TextView gapView = (TextView) view.findViewById(R.id.item_gap_view);
		// TextUtils.isEmpty treats null and "" alike, so either one hides both the title and the
		// gap view.
		if (TextUtils.isEmpty(title)) {
			gapView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		} else {
			gapView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		ListView listView = (ListView) view.findViewById(R.id.dialog_list_view);
		listView.setAdapter(new DialogListAdapter(items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDialog.dismiss();
				// position and id are the same number, because DialogListAdapter returns the
				// position as the id.
				itemListener.onItemClick(parent, view, position, id);
			}
		});
		setDialogView(context, mDialog, view);
		mDialog.show();
	}

	public static void showListDialog(Context context, String title, String[] items,
			AdapterView.OnItemClickListener itemListener) {
		// Arrays.asList wraps the array without copying it, so the adapter reads the array itself.
		showListDialog(context, title, Arrays.asList(items), itemListener);
	}

	/**
	 * Offers to save the image at url to the device (long press on a web image).
	 */
	public static void showSavePhoto(final Activity activity, final String url) {
		// The activity supplies the action label and is passed on to savePhoto, which toasts
		// through it and sends the media-scan broadcast from it.
		showSimpleDialog(activity, activity.getString(R.string.save_photo), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.savePhoto(activity, url);
			}
		});
	}

	private static void setDialogView(Context context, Dialog mDialog, View view) {
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		// For example, a 1080-px display at density 3.0 turns 50dp into 150 px, so the dialog is
		// 930 px wide; its height follows the content.
		param.width = DeviceUtil.getDisplayWidth(context) - Helper.dip2px(context, 50);
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		// The width, height and gravity changes reach the window through this call.
		dialogWindow.setAttributes(param);
	}

	/**
	 * Callback of getDialog and showSureDialog: onSureClick is for the sure button, onClearClick
	 * for the cancel button, each called after the dialog is dismissed.
	 */
	public static interface AlertDialogListener {

		void onSureClick();

		void onClearClick();
	}
}
