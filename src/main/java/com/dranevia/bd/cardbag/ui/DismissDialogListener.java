/*
 * Cancel handler for the invoice tip dialog that OrderHandler builds; it only dismisses that
 * dialog and sends no request.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final OrderHandler handler;
    DismissDialogListener(OrderHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onClick(View v) {
        handler.activity.tipDialog.dismiss();
    }
}
