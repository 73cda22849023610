/*
 * Start screen that either stores a telephone extra as Credentials.username and starts a
 * two-second timer, or asks SplashHandler to show the phone switch when no telephone extra is
 * given. The timer runs SplashTimerTask once. cancelTimer stops and clears both timer objects.
 * Back is ignored unless the exit dialog is showing, in which case it closes the app.
 */
package com.dranevia.bd.cardbag.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.ui.payment.LoginActivityManager;
import com.dranevia.bd.config.Credentials;
import com.dranevia.bd.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends BaseActivity {

	private Timer timer;
	private TimerTask timerTask;
	Dialog exitDialog;
	private LoginActivityManager request;

	private Handler handler = new SplashHandler(this);


	/**
	 * The null checks make repeated calls schedule at most one task, so a call made while a task
	 * exists does nothing.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new SplashTimerTask(this);
			timer.schedule(timerTask, 2000);
		}

	}

	/**
	 * Both objects are nulled because a cancelled Timer cannot schedule again. A later startTimer
	 * then builds fresh ones.
	 */
	final void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			LogUtil.logError("SplashScreenActivity", " KeyEvent.KEYCODE_BACK");
			// 返回键只在退出对话框显示时生效
			if(exitDialog == null || !exitDialog.isShowing()){
				// Returning false without calling super skips the default back handling, so the
				// splash stays open.
				return false;
			}
			exitDialog.dismiss();
			finish();
			// Exit follows finish and ends the whole process, not just this screen.
			System.exit(0);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logError("SplashScreenActivity", "SplashScreenActivity onCreate");
		setContentView(R.layout.splash_screen_layout);
		request = new LoginActivityManager(this,
				handler);

		Intent intent = getIntent();
		String telephone = intent.getStringExtra("telephone");
		// Only a non-null telephone extra starts the timer. Otherwise the handler is asked for the
		// phone switch.
		if(intent != null && telephone != null){
			Credentials.username = telephone;
			startTimer();
		}else{
			handler.sendEmptyMessage(SplashHandler.MSG_SHOW_PHONE_SWITCH);
		}

	}

	
	
}
