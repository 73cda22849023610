/*
 * Click handler that dismisses PayResultActivity's result dialog and leaves the activity itself
 * open.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    final PayResultActivity activity;
    CloseDialogListener(PayResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.resultDialog.dismiss();
    }
}
