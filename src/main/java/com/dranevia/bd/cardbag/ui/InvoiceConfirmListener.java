/*
 * Confirm handler of the invoice dialog. It closes the dialog and shows the loading dialog, then
 * asks GetInvoiceManager to request the invoice for the stored order number and report to the
 * activity's handler.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

import com.dranevia.bd.config.Credentials;
import com.dranevia.bd.cardbag.ui.payment.GetInvoiceManager;

class InvoiceConfirmListener implements View.OnClickListener {
    private final String orderNum;
    final OrderHandler handler;

    InvoiceConfirmListener(OrderHandler handler, String orderNum) {
        this.handler = handler;
        this.orderNum = orderNum;
    }
    @Override
    public void onClick(View v) {
        handler.activity.tipDialog.dismiss();
        // The check keeps an already visible loading dialog from being shown a second time;
        // OrderHandler dismisses it as soon as any message arrives.
        if (!handler.activity.loadingDialog.isShowing()) {
            handler.activity.loadingDialog.show();
        }
        GetInvoiceManager manager = new GetInvoiceManager(handler.activity, handler.activity.handler);
        manager.requestInvoice(Credentials.username, orderNum);
    }
}
