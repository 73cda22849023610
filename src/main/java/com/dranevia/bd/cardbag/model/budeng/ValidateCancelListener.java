/*
 * Click listener that finishes the ValidateActivity passed to its constructor, closing that screen
 * on any click.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.view.View;

class ValidateCancelListener implements View.OnClickListener {
	final ValidateActivity activity;
	
	ValidateCancelListener(ValidateActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
