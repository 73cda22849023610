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
		// The keys repeat the server field names parseOrders read.
		bundle.putString("order_num", order.getCardNumber());
		bundle.putString("amount", order.getBalance());
		bundle.putString("order_date", order.getTrack2());
		bundle.putString("payChanel", order.getExpiry());
		// Action "nfc" makes PayResultHandler show the recharge button on case 92.
		intent.setAction("nfc");
		intent.putExtras(bundle);
		adapter.activity.startActivity(intent);
	}
}
