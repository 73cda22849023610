/*
 * Shows an order's number, amount, date and payment channel, and then either queries the pay
 * result or starts a random-number request. onCreate takes the order data from the intent extras,
 * or from AppState.cardBag when there are none. initViews then binds the views and chooses the
 * request. Server calls go through QcRechargeClient, which is given PayResultHandler. The QC and
 * refresh buttons start hidden.
 */
package com.dranevia.bd.cardbag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.info.CardBagSession;
import com.dranevia.bd.cardbag.ui.dialog.DialogFactory;
import com.dranevia.bd.cardbag.ui.payment.QcRechargeClient;
import com.dranevia.bd.config.AppState;
import com.dranevia.bd.config.Credentials;
import com.dranevia.bd.util.PrefsUtil;

public class PayResultActivity extends Activity {
	private TextView navigationText, orderNumView, orderMoneyView,
	orderDateView, orderTypeView;
	Button qcButton, refreshButton;
	TextView orderStatusView;
	private String amount, orderDate, payChannel,isQcTest;
	private String payChannelText = "";
	String orderNumber;
	Dialog loadingDialog, resultDialog;
	String action;
	private Dialog noticeDialog;


	QcRechargeClient request;
	private Handler handler = new PayResultHandler(this);


	/**
	 * Reads the order fields, action, request and loadingDialog, so it must run after onCreate has
	 * set them all.
	 */
	private void initViews() {
		navigationText = this.findViewById(R.id.navigationTv);
		orderNumView = this.findViewById(R.id.orderNumTV);
		orderMoneyView = this.findViewById(R.id.orderMoneyTV);
		orderDateView = this.findViewById(R.id.orderDateTV);
		orderTypeView = this.findViewById(R.id.orderTypeTV);
		orderStatusView = this.findViewById(R.id.orderStatusTV);
		qcButton = this.findViewById(R.id.QcBtn);
		refreshButton = this.findViewById(R.id.refreshOrderBtn);
		navigationText.setOnClickListener(new BackClickListener(this));
		qcButton.setOnClickListener(new NfcClickListener(this));
		refreshButton.setOnClickListener(new RetryPayListener(this));

		// Maps the payChannel code to a label. For example, "2" gives R.string.pay_cmbc. Any other
		// code, null included, leaves payChannelText empty.
		if("1".equals(payChannel)){
			payChannelText = getString(R.string.pay_wx);
		}else if("2".equals(payChannel)){
			payChannelText = getString(R.string.pay_cmbc);
		}else if("3".equals(payChannel)){
			payChannelText = getString(R.string.pay_card_amount);
		}else if("4".equals(payChannel)){
			payChannelText = getString(R.string.pay_bill);
		}else if("5".equals(payChannel)){
			payChannelText = getString(R.string.pay_mobile_integral);
		}else if("6".equals(payChannel)){
			payChannelText = getString(R.string.pay_mobile);
		}else if("0".equals(payChannel)){
			payChannelText = getString(R.string.pay_rebate);
		}

		orderNumView.setText(orderNumber);
		// Concatenating with "" shows the text "null" when amount is missing.
		orderMoneyView.setText(amount + "");
		orderDateView.setText(orderDate);
		orderTypeView.setText(payChannelText);
		qcButton.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
			
		// There are three paths. The nfc action queries the pay result. Otherwise, when the
		// sim_qc_test preference reads "false" and is_qc_test is "true", message 100 goes to the
		// handler and a random number is requested. Every other case queries the pay result.
		if ("nfc".equals(action)) {
			loadingDialog.show();
			request.requestQueryPayResult(Credentials.username,
					orderNumber);
		} else {
			if ("false".equals(PrefsUtil.getValue(PayResultActivity.this, 
					"sim_qc_test", PrefsUtil.BOOLEAN_STYLE)) && "true".equals(isQcTest)) {//显示充值圈存申请
				// Unlike the query paths, this path shows no loading dialog.
				handler.sendEmptyMessage(100);
				request.requestGetRandom(Credentials.username);
			}else{//订单查询
				loadingDialog.show();
				request.requestQueryPayResult(Credentials.username,
						orderNumber);
			}
		}

	}


	/**
	 * Builds a new dialog on each call. After it is shown, cancelling by the back key or by an
	 * outside touch is turned off.
	 */
	public void showResultDialog(String message) {
		resultDialog = DialogFactory.create(this, message, "", null,
				new CloseDialogListener(this) , null);
		resultDialog.show();
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qc_pay_result);

		action = this.getIntent().getAction();

		request = new QcRechargeClient(this, handler);

		loadingDialog = DialogFactory.create(this, R.string.loading_notice);
		noticeDialog = DialogFactory.create(this,R.string.qc_notice);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, isQcTest is forced to "false" and action is cleared, so initViews always
		// takes the pay-result query path.
		if (bundle == null) {

			CardBagSession cardBagSession = AppState.cardBag;

			orderNumber = cardBagSession.getOrderNumber();
			amount = cardBagSession.getAmount();
			orderDate = cardBagSession.getOrderDate();
			payChannel = cardBagSession.getPayChannel();
			isQcTest = "false";
			action = "";

		} else {
			
			orderNumber = bundle.getString("order_num");
			amount = bundle.getString("amount");
			orderDate = bundle.getString("order_date");
			// The key is spelled "payChanel" and must match the spelling the sender uses.
			payChannel = bundle.getString("payChanel");
			isQcTest = bundle.getString("is_qc_test");

		}

		initViews();

	}

}
