/*
 * Click handler for PayResultActivity that compares the activity's action with "nfc", the action
 * PayResultClickListener sets.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

class NfcClickListener implements View.OnClickListener {
    final PayResultActivity activity;
    NfcClickListener(PayResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if ("nfc".equals(activity.action)) {
            return;
        }
    }
}
