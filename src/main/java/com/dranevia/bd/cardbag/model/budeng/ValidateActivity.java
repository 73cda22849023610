/*
 * Card-write screen. onCreate shows the layout and wires back, cancel and close to listeners that
 * finish the screen. It then takes the NFC tag from EXTRA_TAG, sets up NfcTagHelper's reader with
 * it and calls ValidateManager.startConsume with the type and card_no extras. Replies come back
 * through ValidateHandler into the four ValidateCallback methods. Each of these overwrites
 * messageView, so the screen only ever shows the latest step or error.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.ui.payment.NfcTagHelper;
import com.dranevia.bd.cardbag.ui.payment.ValidateManager;

/**
 * 写卡界面: 以 NFC 标签及 type, card_no 启动写卡流程
 */
public class ValidateActivity extends Activity implements ValidateCallback {
	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_activity);
		messageView = findViewById(R.id.messageTv);
		findViewById(R.id.backBtn).setOnClickListener(new ValidateBackListener(this));
		findViewById(R.id.cancelBtn).setOnClickListener(new ValidateCancelListener(this));
		findViewById(R.id.closeBtn).setOnClickListener(new ValidateCloseListener(this));

		// A missing extra gives a null tag, which is passed on to the reader and handler
		// unchanged.
		Parcelable tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
		NfcTagHelper.initReader(tag);
		ValidateHandler handler = new ValidateHandler(this, tag, getResources(), this);
		ValidateManager manager = new ValidateManager(this, handler);
		// Missing type or card_no extras arrive here as null.
		manager.startConsume(getIntent().getStringExtra("type"), getIntent().getStringExtra("card_no"));
	}

	@Override
	public void onCodeWritten(String data) {
		messageView.setText("写入CODE码成功: " + data);
	}

	@Override
	public void onPrepared(String response, String type, String cardNo) {
		messageView.setText("消费准备成功: " + response);
	}

	@Override
	public void onWriteResult(String apdu, String confirmData, String type) {
		messageView.setText("写卡结果(" + type + "): " + confirmData);
	}

	@Override
	public void onError(String apdu) {
		messageView.setText("写卡失败: " + apdu);
	}
}
