/*
 * Click listener that finishes the ValidateActivity passed to its constructor, so any click closes
 * that screen.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.view.View;

class ValidateCloseListener implements View.OnClickListener{
		final ValidateActivity activity;
		
		ValidateCloseListener(ValidateActivity parent) {
			activity = parent;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
