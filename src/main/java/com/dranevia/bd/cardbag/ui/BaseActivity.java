/*
 * Base screen that, in onCreate, removes the title bar, locks portrait orientation and creates a
 * ContextHolder for subclasses, and in onStop dismisses its progress dialog if one exists and is
 * showing.
 */
package com.dranevia.bd.cardbag.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.dranevia.bd.util.ContextHolder;

public abstract class BaseActivity extends Activity {
	private ProgressDialog progressDialog;

	protected ContextHolder contextHolder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call setContentView only after this returns, because
		// requestWindowFeature fails once content is set.
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 锁定方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		contextHolder = new ContextHolder(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
