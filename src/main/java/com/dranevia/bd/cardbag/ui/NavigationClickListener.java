/*
 * Navigation click handler: a click on the view with id navigationTv finishes OrderNfcActivity,
 * and clicks from any other view are ignored.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

import com.dranevia.bd.R;

class NavigationClickListener implements View.OnClickListener {
	final OrderNfcActivity activity;
	NavigationClickListener(OrderNfcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationTv:
			activity.finish();
			break;
		default:
			break;
		}
	}
}
