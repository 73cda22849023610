/*
 * Click handler that closes the PayResultActivity it was built with by calling finish on it.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PayResultActivity activity;
    BackClickListener(PayResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
