/*
 * Click listener that finishes the TryActivity passed to its constructor, closing that screen on
 * any click.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.view.View;

class TryBackListener implements View.OnClickListener {

		final TryActivity activity;
		
		TryBackListener(TryActivity parent) {
			activity = parent;
		}
		
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
