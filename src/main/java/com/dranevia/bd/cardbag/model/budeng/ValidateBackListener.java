/*
 * Click listener that finishes the ValidateActivity passed to its constructor, closing that screen
 * on any click.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.view.View;

class ValidateBackListener implements View.OnClickListener {
	
	final ValidateActivity activity;
	
	ValidateBackListener(ValidateActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
