/*
 * Key listener for the splash exit dialog. Releasing the Back key logs the event, dismisses the
 * dialog, finishes the activity and ends the process, the same steps ExitClickListener takes.
 */
package com.dranevia.bd.cardbag.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dranevia.bd.util.LogUtil;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final SplashHandler handler;
    BackKeyListener(SplashHandler handler) { this.handler = handler;}
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        // Only the key-up of Back acts, so one press runs the exit steps once and not on both down
        // and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            LogUtil.logError("SplashScreenActivity",
                    " noticeDialog KeyEvent.KEYCODE_BACK");
            handler.activity.exitDialog.dismiss();
            handler.activity.finish();
            System.exit(0);
        }
        return false;
    }
}
