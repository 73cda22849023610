/*
 * Runs the card-writing steps on the handler's thread. Each message code either sends a
 * comma-separated list of APDU commands to the NFC card through NfcTagHelper or reports a failure,
 * and the outcome goes to the ValidateCallback. A card response counts as success only when its
 * text ends with the ISO 7816 status word 9000. The fields apdus, sendApdu and response are
 * overwritten by every message, so they hold only the latest step. Codes 4 and 7 open the NFC link
 * and leave it open on success for the next step, while codes 5, 6, 9, 11 and 12 close it.
 */
package com.dranevia.bd.cardbag.model.budeng;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dranevia.bd.cardbag.ui.apdu.ApduResponse;
import com.dranevia.bd.cardbag.ui.payment.NfcTagHelper;

public class ValidateHandler extends Handler {
	private Parcelable card;
	private Resources resources;
	private ValidateCallback callback;
	private String apdus;
	private ApduResponse response;
	private String[] sendApdu;
	private String code = "";
	private Context context;
	public ValidateHandler(Context context, Parcelable card, Resources resources, ValidateCallback callback) {
		this.context = context;
		this.card = card;
		this.resources = resources;
		this.callback = callback;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Prepare step: opens the link, sends the commands and, on 9000, passes the full response
		// with the bundle's type and card_no to onPrepared.
		case 4:
			NfcTagHelper.connect();
			Log.e("ValidateHander", "XfConst.MSG_XF_PREPARE_SUCCESS ");
			apdus = msg.getData().getString("");
			// card_no must be present in the bundle, because the next line calls a method on it.
			String cardNo = msg.getData().getString("card_no");
			if (cardNo.startsWith("")) {
				apdus = "";
				apdus = "" + apdus;
			} else {
				apdus = "" + apdus;
			}
			String type = msg.getData().getString("type");
			sendApdu = apdus.split(",");
			Log.e("ValidateHander", "prepare apdus = " + apdus);
			response = NfcTagHelper.transceive(resources, sendApdu);
			// A null response or any other ending is a failure, and String.valueOf passes the text
			// "null" for a null response.
			if (response != null && response.toString().endsWith("9000")) {
				Log.e("ValidateHander", "response = " + response);
				callback.onPrepared(response.toString(), type, cardNo);
			} else {
				Toast.makeText(context, "",
						Toast.LENGTH_SHORT).show();
				NfcTagHelper.close();
				callback.onError(String.valueOf(response));
			}
			break;
		// Codes 3, 8 and 10 report failure without closing the link, while codes 6 and 12 also
		// close it.
		case 3:
			Log.e("ValidateHander", "XfConst.MSG_XF_PREPARE_FAIL");
			callback.onError("");
			break;
		case 5:
			Log.e("ValidateHander", "ValidateConst.MSG_VALIDATE_SUCCESS");
			apdus = msg.getData().getString("");
			sendApdu = apdus.split(",");
			response = NfcTagHelper.transceive(resources, sendApdu);
			Log.e("ValidateHander", "response" + response);
			if (response != null && response.toString().endsWith("9000")) {
				Log.e("ValidateHander", "有效期写卡成功 =" + apdus);
				// The confirm data is the response without its last four characters, the status
				// word, so "A1B29000" gives "A1B2". Type 2603 marks this validity-period write.
				callback.onWriteResult(apdus, response.toString().substring(0, response.toString().length() - 4),
						"2603");
			} else {
				Log.e("ValidateHander", "有效期写卡失败=" + apdus);
				callback.onError("有效期写卡失败=" + apdus);
			}
			// The link is closed whether this write succeeded or failed.
			NfcTagHelper.close();
			break;
		case 6:
			callback.onError("");
			NfcTagHelper.close();
			Log.e("ValidateHander", "ValidateConst.MSG_XF_FAIL");
			break;
		case 7:
			Log.e("ValidateHander", "XfConst.MSG_XF_CODE_SUCCESS");
			NfcTagHelper.connect();
			apdus = msg.getData().getString("");
			// An empty or literal "NULL" command list is treated as failure before the card is
			// touched.
			if (TextUtils.isEmpty(apdus) || "NULL".equals(apdus)) {
				NfcTagHelper.close();
				callback.onError("");
			} else {
				// Spaces are stripped first, so "AB CD,EF" splits into "ABCD" and "EF".
				apdus = apdus.replace(" ", "");
				sendApdu = apdus.split(",");
				Log.e("ValidateHander", "apdus = " + apdus);
				response = NfcTagHelper.transceive(resources, sendApdu);
				if (response != null && response.toString().endsWith("9000")) {
					// code keeps the full response, status word included, unlike the trimmed
					// confirm data of codes 5 and 9.
					code = response.toString();
					Log.e("ValidateHander", "XfConst.MSG_XF_CODE_SUCCESS ");
					Log.e("ValidateHander", "code = " + code);
					callback.onCodeWritten(code);
				} else {
					NfcTagHelper.close();
					callback.onError("" + response);
				}
			}
			break;
		case 8:
			Log.e("ValidateHander", "XfConst.MSG_XF_CODE_FAIL");
			callback.onError("");
			break;
		case 9:
			Log.e("ValidateHander", "ValidateConst.MSG_BUDENG_SUCCESS");
			apdus = msg.getData().getString("");
			Log.e("ValidateHander", "MSG_BUDENG_SUCCESS apdu =" + apdus);
			sendApdu = apdus.split(",");
			response = NfcTagHelper.transceive(resources, sendApdu);
			Log.e("ValidateHander", "response" + response);
			if (response != null && response.toString().endsWith("9000")) {
				Log.e("ValidateHander", "" + apdus);
				// Trimmed the same way as code 5. Type 2602 tells this write apart from the
				// validity-period one.
				callback.onWriteResult(apdus, response.toString()
								.substring(0,response.toString().length() - 4),
						"2602");
			} else {
				Log.e("ValidateHander", "" + apdus);
				callback.onError("" + apdus);
			}
			NfcTagHelper.close();
			break;
		case 10:
			callback.onError("");
			break;
		// Code 11 reports through onWriteResult rather than onError, passing the bundle's error
		// text as both apdu and confirm data with type 2704.
		case 11:
			NfcTagHelper.close();
			String error = msg.getData().getString("error");
			callback.onWriteResult(error, error, "2704");
			break;
		case 12:
			callback.onError("");
			NfcTagHelper.close();
			break;
		default:
			break;
		}
	}

}
