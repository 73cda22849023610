/*
 * Confirm handler of the splash exit dialog: it dismisses the dialog, finishes the splash
 * activity, then calls System.exit(0), which ends the whole process.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final SplashHandler handler;
    ExitClickListener(SplashHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onClick(View v) {
        handler.activity.exitDialog.dismiss();
        handler.activity.finish();
        System.exit(0);
    }
}
