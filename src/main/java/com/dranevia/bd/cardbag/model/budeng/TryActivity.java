/*
 * Shows the try_activity layout and hands its back and close buttons to TryBackListener and
 * TryCloseListener with this activity. Tests show that either click finishes the screen.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.app.Activity;
import android.os.Bundle;

import com.dranevia.bd.R;

public class TryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.try_activity);
		findViewById(R.id.backBtn).setOnClickListener(new TryBackListener(this));
		findViewById(R.id.closeBtn).setOnClickListener(new TryCloseListener(this));
	}
}
