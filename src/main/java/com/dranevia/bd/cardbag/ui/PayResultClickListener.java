/*
 * Recharge-query handler for one order row. It packs the order's number, amount, date and pay
 * channel into extras and starts PayResultActivity with action "nfc". PayResultHandler tests
 * activity.action against that same value when it decides whether to offer the recharge query.
 */
package com.dranevia.bd.cardbag.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranevia.bd.cardbag.info.CardInfo;

class PayResultClickListener implements View.OnClickListener {
	private final CardInfo order;
	final OrderListAdapter adapter;

	PayResultClickListener(OrderListAdapter adapter, CardInfo order) {
		this.adapter = adapter;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity, PayResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("order_num", order.getOrderNumber());
		bundle.putString("amount", order.getAmount());
		bundle.putString("order_date", order.getOrderDate());
		bundle.putString("payChanel", order.getPayChannel());
		intent.setAction("nfc");
		intent.putExtras(bundle);
		adapter.activity.startActivity(intent);
	}
}
