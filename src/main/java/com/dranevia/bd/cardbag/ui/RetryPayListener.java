/*
 * Refresh handler that shows the loading dialog and queries the payment result again for
 * activity.orderNumber; PayResultHandler dismisses the dialog when the reply arrives.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

import com.dranevia.bd.config.Credentials;

class RetryPayListener implements View.OnClickListener {
    final PayResultActivity activity;
    RetryPayListener(PayResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // 显示进度条
        activity.loadingDialog.show();
        activity.request.requestQueryPayResult(Credentials.username, activity.orderNumber);
    }
}
