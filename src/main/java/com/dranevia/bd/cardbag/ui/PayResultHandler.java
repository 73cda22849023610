/*
 * Applies a pay-result reply to PayResultActivity. Each handled code closes the loading dialog if
 * it exists, sets orderStatusView's text and decides which of qcButton and refreshButton is
 * visible. Codes other than 92, 93, 51 and 53 change nothing, and the loading dialog stays open.
 */
package com.dranevia.bd.cardbag.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dranevia.bd.R;
import com.dranevia.bd.util.LogUtil;

/**
 * 对服务器返回的请求结果进行处理
 */
class PayResultHandler extends Handler {
    final PayResultActivity activity;
    PayResultHandler(PayResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 92:
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            activity.orderStatusView.setText(R.string.order_status_pay_success);
            // qcButton appears only when the screen was opened with action "nfc", as
            // PayResultClickListener does; any other action hides both buttons.
            if ("nfc".equals(activity.action)) {
                activity.qcButton.setVisibility(View.VISIBLE);
                activity.refreshButton.setVisibility(View.GONE);
            } else {
                activity.qcButton.setVisibility(View.GONE);
                activity.refreshButton.setVisibility(View.GONE);
            }
            break;
        case 93:
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            // A failed query blanks the status rather than keeping an old one, shows the result
            // dialog and brings up refreshButton.
            activity.orderStatusView.setText("");
            activity.showResultDialog("查询订单支付状态失败!");
            activity.qcButton.setVisibility(View.GONE);
            activity.refreshButton.setVisibility(View.VISIBLE);
            LogUtil.logError("PayResultActivity", "查询订单支付结果请求失败!");
            break;
        case 51:
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            activity.orderStatusView.setText("支付失败");
            activity.qcButton.setVisibility(View.GONE);
            activity.refreshButton.setVisibility(View.GONE);
            LogUtil.logError("PayResultActivity", "订单支付失败!");
            break;
        case 53:
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            // A pending payment also shows refreshButton, as a failed query does, and hides
            // qcButton.
            activity.orderStatusView.setText(R.string.order_status_wait);
            activity.qcButton.setVisibility(View.GONE);
            activity.refreshButton.setVisibility(View.VISIBLE);
            break;
        }
    }
}
