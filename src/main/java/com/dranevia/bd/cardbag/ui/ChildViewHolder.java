/*
 * Holds the views of one inflated order_child_item row, so OrderListAdapter looks them up once and
 * reuses them through the row's tag when the row is recycled.
 */
package com.dranevia.bd.cardbag.ui;

import android.widget.Button;
import android.widget.TextView;

class ChildViewHolder {
    final OrderNfcActivity activity;

    public TextView status;
    public TextView orderId;
    public TextView amount;
    public TextView time;
    public Button refundButton;
    public Button qcButton;
    public Button invoiceButton;

    ChildViewHolder(OrderNfcActivity activity) { this.activity = activity; }
}
