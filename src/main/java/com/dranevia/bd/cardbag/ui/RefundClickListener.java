/*
 * Refund-button handler for one order row. It posts 109 so OrderHandler shows the refund notice,
 * then asks QcRechargeClient to refund this order; the result comes back through the activity's
 * handler as 107 or 108.
 */
package com.dranevia.bd.cardbag.ui;

import android.view.View;

import com.dranevia.bd.cardbag.info.CardInfo;
import com.dranevia.bd.cardbag.ui.payment.QcRechargeClient;
import com.dranevia.bd.config.Credentials;

class RefundClickListener implements View.OnClickListener {
	private final CardInfo order;
	final OrderListAdapter adapter;

	RefundClickListener(OrderListAdapter adapter, CardInfo order) {
		this.adapter = adapter;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		QcRechargeClient client = new QcRechargeClient(adapter.activity, adapter.activity.handler);
		// 发送退款提示消息
		adapter.activity.handler.sendEmptyMessage(109);
		
		client.requestRefund(Credentials.username, order.getOrderNumber());
	}
}
