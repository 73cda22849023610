/*
 * Caches the title and count views of one order_group_item header for reuse.
 */
package com.dranevia.bd.cardbag.ui;

import android.widget.TextView;

class GroupViewHolder {
    final OrderNfcActivity activity;
    public TextView title;
    public TextView count;
    GroupViewHolder(OrderNfcActivity activity) { this.activity = activity; }
}
