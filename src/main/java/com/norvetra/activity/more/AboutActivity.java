/*
 * Shows the app version on the about screen and hides a diagnostic behind repeated taps. Five taps
 * on the about row, each within 2 seconds of the one before, log and toast the push service's
 * running, stopped and connection state. checkPush keeps the tap count in num and the last tap
 * time in touchTime between clicks.
 */
package com.norvetra.activity.more;

import android.os.Bundle;

import com.norvetra.base.BaseActivity;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class AboutActivity extends BaseActivity {

	/**
	 * 0 means the next tap always starts a fresh sequence, since the gap then exceeds 2000 ms.
	 */
	private long touchTime = 0;// 上次点击时间

	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_layout);
		TopBar mTopBar = (TopBar) findViewById(R.id.more_about_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				AboutActivity.this.finish();
			}
		});
		// 说明
		UISingleView aboutView = (UISingleView) findViewById(R.id.about_view);
		aboutView.setRightSubTitle(Helper.getVersionName(this));
		aboutView.haveChild(false);
		aboutView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int index) {
				checkPush();
			}
		});
	}

	private void checkPush() {
		long waitTime = 2000;
		long currentTime = System.currentTimeMillis();
		// The gap is measured from the previous tap, not from the first one. Taps at 0, 1500,
		// 3000, 4200 and 5900 ms each fall within 2 s of the one before, so the fifth tap reaches
		// num 5; a gap of 2000 ms or more restarts the count at 1.
		if ((currentTime - touchTime) >= waitTime) {
			touchTime = currentTime;
			num = 1;
		} else {
			// 符合连续点击要求
			++num;
			touchTime = currentTime;
			if (num == 5) {
				// 点击5次
				boolean isRunning = NorvetraPush.getInstance().isServiceRunning(getBaseContext()); //服务是否运行
				boolean isLive = !NorvetraPush.getInstance().isPushStopped(getBaseContext());// 是否停止
				boolean isConn = NorvetraPush.getInstance().getConnectionState(getBaseContext());// 是否连接
				String msg = "PushState:\n " + "isRunn:" + isRunning + "\n isLive:" + isLive
						+ "\n isConn:" + isConn
						;
				Helper.log("----" + msg);
				Helper.toast(this, msg);
				// Resetting both values means a sixth quick tap starts a new count at 1 and does
				// not trigger again.
				touchTime = 0;
				num = 0;
			}
		}
	}

	@Override
	protected void main() {
	}

}
