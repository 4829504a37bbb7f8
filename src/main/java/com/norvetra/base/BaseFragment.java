/*
 * Base for support fragments, mirroring BaseActivity: lifecycle logging, application state
 * restored in onCreate and saved in onSaveInstanceState, a main hook run on the first onStart
 * only, and a single progress dialog. The view is built once by initView and kept in mView, so
 * returning from the back stack reuses it instead of inflating again. In onActivityCreated a
 * handler posts startLoadAnim after 650 ms, and onDestroyView removes that post so it cannot run
 * once the view is gone.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	private boolean init = true;
	/**
	 * Set by subclasses inside initView. onCreateView returns whatever this holds, so initView
	 * must assign it.
	 */
	protected View mView;
	protected MyApplication application;
	private CustomProgressDialog mProgressDialog;
	private Handler mHandler;
	private Runnable mShowLoadRunnable = new Runnable() {

		@Override
		public void run() {
			startLoadAnim();
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreate()");
		application = (MyApplication) getActivity().getApplication();
		application.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Helper.logLifecycle(getClass().getSimpleName() + "-->onCreateView()");
		// A cached view may still be attached to the container from its previous creation. Android
		// rejects adding a view that already has a parent, so it is detached first and then
		// returned for reuse.
		if (mView == null) {
			initView(inflater, container, savedInstanceState);
		} else {
			ViewGroup mGroup = (ViewGroup) mView.getParent();
			if (mGroup != null) {
				mGroup.removeView(mView);
			}
		}
		return mView;
	}

	protected abstract void initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Helper.logLifecycle(getClass().getSimpleName() + "-->onActivityCreated()");
		// The handler is created here, so the removeCallbacks in onDestroyView relies on this step
		// having run first.
		mHandler = new Handler();
		mHandler.postDelayed(mShowLoadRunnable, 650);
	}

	@Override
	public void onStart() {
		super.onStart();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStart()");
		// init lives as long as the fragment, not its view, so main does not run again when the
		// view is recreated from the back stack.
		if (init) {
			main();
			init = false;
		}
	}

	protected abstract void main();

	@Override
	public void onResume() {
		super.onResume();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onResume()");
        MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onPause()");
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Application state is written before super here, the reverse of BaseActivity, which calls
		// super first.
		application.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroyView()");
		mHandler.removeCallbacks(mShowLoadRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDestroy()");
		// Dismisses any held dialog when the fragment itself is destroyed, not when only its view
		// is.
		removeCustomDialog();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Helper.logLifecycle(getClass().getSimpleName() + "-->onDetach()");
	}

	protected final synchronized void showCustomDialog() {
		// Needs an attached activity because the dialog is built on getActivity(). While detached,
		// or while a dialog is already held, the call does nothing.
		if (getActivity() != null && mProgressDialog == null) {
			mProgressDialog = getDefaultDialog();
			mProgressDialog.show();
		}
	}

	protected final synchronized void showCustomDialog(String titleStr) {
		if (getActivity() != null && mProgressDialog == null) {
			mProgressDialog = getDefaultDialog();
			mProgressDialog.setTitle(titleStr);
			mProgressDialog.show();
		}
	}

	protected final boolean isCustomDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	protected final void removeCustomDialog() {
		// Like BaseActivity, this also clears a dialog that back has already cancelled, so
		// showCustomDialog can show one again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private CustomProgressDialog getDefaultDialog() {
		DialogInterface.OnCancelListener cancelListener;
		CustomProgressDialog mProgressDialog = new CustomProgressDialog(
				getActivity(), R.style.myDialog);
		mProgressDialog.setCanceledOnTouchOutside(false);
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				removeCustomDialog();
			}
		};
		mProgressDialog.setOnCancelListener(cancelListener);
		return mProgressDialog;
	}

	protected void startLoadAnim() {
	}

	protected boolean isLogin() {
		return application.isLogin();
	}

	protected final MyPerson getPerson() {
		return application.getPerson();
	}

	protected final String getKey() {
		return application.getKey();
	}

}
