/*
 * Handles the splash screen's two commands in dispatchMessage and ignores other codes.
 * MSG_EXIT_APP finishes the activity. MSG_SHOW_PHONE_SWITCH builds a one-button dialog reporting
 * that the phone number could not be obtained. The dialog is stored in activity.exitDialog, the
 * field that ExitClickListener and BackKeyListener later dismiss.
 */
package com.dranevia.bd.cardbag.ui;

import android.os.Handler;
import android.os.Message;

import com.dranevia.bd.cardbag.ui.dialog.DialogFactory;

/**
 * 处理消息的Handler
 */
class SplashHandler extends Handler {
    final SplashScreenActivity activity;

    // 消息命令
    static final int MSG_EXIT_APP = 10;
    static final int MSG_SHOW_PHONE_SWITCH = 11;

    SplashHandler(SplashScreenActivity activity) {
        this.activity = activity;
    }
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
        case MSG_EXIT_APP:
            activity.finish();
            break;
        case MSG_SHOW_PHONE_SWITCH:
            activity.exitDialog = DialogFactory.create(activity, "手机号获取失败!",
                    "确定", "", new ExitClickListener(this), null);
            // Makes the Back key on this dialog take the same exit path as its button.
            activity.exitDialog.setOnKeyListener(new BackKeyListener(this));
            activity.exitDialog.show();
            break;
        }
    }
}
