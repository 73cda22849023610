/*
 * Invoice-button handler for one order row: it sends no request itself but posts message 62 with
 * the order number as obj. OrderHandler turns that message into the confirmation dialog.
 */
package com.dranevia.bd.cardbag.ui;

import android.os.Message;
import android.view.View;

import com.dranevia.bd.cardbag.info.CardInfo;

class InvoiceClickListener implements View.OnClickListener {
	private final CardInfo order;
	final OrderListAdapter adapter;

	InvoiceClickListener(OrderListAdapter adapter, CardInfo order) {
		this.adapter = adapter;
		this.order = order;
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 62;
		msg.obj = order.getOrderNumber();
		adapter.activity.handler.sendMessage(msg);
	}
}
