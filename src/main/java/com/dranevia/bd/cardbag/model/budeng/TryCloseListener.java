/*
 * Click listener that finishes the TryActivity passed to its constructor, closing that screen on
 * any click.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.view.View;

class TryCloseListener implements View.OnClickListener {
		final TryActivity activity;
		
		TryCloseListener(TryActivity parent) {
			activity = parent;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
		
	}
