/*
 * Drives a card payment exchange between the NFC card and a server. The request methods send
 * signed JSON through SignedRequestTask, tagged with a type code. The replies come back through
 * the RequestCallback methods with the same tag. Each reply is parsed and turned into a Handler
 * Message whose what value and Bundle tell the UI thread what to do next, such as sending a
 * returned apdu to the card. All results reach the caller only through the Handler passed to the
 * constructor.
 */
package com.dranevia.bd.cardbag.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dranevia.bd.cardbag.model.budeng.bean.BudengInfo;
import com.dranevia.bd.config.AppState;
import com.dranevia.bd.net.RequestCallback;
import com.dranevia.bd.net.SignedRequestTask;
import com.dranevia.bd.util.HexUtil;
import com.dranevia.bd.util.LogUtil;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateManager implements RequestCallback {

	private Context context;
	private Handler handler;

	public ValidateManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	// 连接错误
	@Override
	public void onFailure(String msg, String type) {
		Message message = new Message();
		message.obj = msg;
		// Each request tag maps to its own what code: A92→3, A93→6, A94→12, A95→10, A91→8. An
		// unknown tag is still sent with what left at 0.
		if ("A92".equals(type)) {
			message.what = 3;
		} else if ("A93".equals(type)) {
			message.what = 6;
		} else if ("A94".equals(type)) {
			message.what = 12;
		} else if ("A95".equals(type)) {
			message.what = 10;
		} else if ("A91".equals(type)) {
			message.what = 8;
		}
		handler.sendMessage(message);
	}

	// 连接成功 获取服务器返回的json
	@Override
	public void onSuccess(String result, String type) {
		// Replies tagged A92 and A91 are ignored; the other three tags each go to their own
		// parser.
		if ("A92".equals(type)) {

		} else if ("A93".equals(type)) {
			onXfResponse(result);
		} else if ("A95".equals(type)) {
			onBudengResponse(result);
		} else if ("A94".equals(type)) {
			onConfirmResponse(result);
		} else if ("A91".equals(type)) {

		}
	}

	// 取消连接
	@Override
	public void onCancel(String type) {

	}

	/**
	 * 连接做前的准备（加载对话框等显示）
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onProgress(int progress, String type) {
	}

	public void startConsume(String type, String cardNo) {

		// Starts the flow by posting what 4 with the command hex, type and card number, for the
		// handler to send to the card.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("apdu", "0084000004");
		bundle.putString("type", type);
		bundle.putString("card_no", cardNo);
		message.setData(bundle);
		message.what = 4;
		handler.sendMessage(message);

		Toast.makeText(context, "消费准备", Toast.LENGTH_SHORT).show();
	}

	private void onXfResponse(String result) {
		LogUtil.logError("ValidateManager", "onHttpResponse OperateType.TYPE_XF");
		try {
			JSONObject obj = new JSONObject(result);
			String return_code = obj.optString("return_code");
			String return_msg = obj.optString("return_msg");
			// The reply is checked at two levels, return_code and then result_code; a failure at
			// either level posts what 6 with that level's message.
			if ("SUCCESS".equals(return_code)) {
				String err_code_des = obj.optString("err_code_des");
				String sign = obj.optString("sign");
				String result_code = obj.optString("result_code");
				if ("SUCCESS".equals(result_code)) {
					String apdu = obj.optString("apdu");
					// sign is removed first because the MAC is checked against the rest of the
					// object's toString. The result therefore depends on how JSONObject serializes
					// the remaining fields.
					obj.remove("sign");
					if (verifyMac(obj.toString(), sign)) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("apdu", apdu);
						message.setData(bundle);
						// Only a verified reply posts what 5 with the apdu for the card; a failed
						// check posts what 6.
						message.what = 5;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.obj = "报文验签失败";
						message.what = 6;
						handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.obj = err_code_des;
					message.what = 6;
					handler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				message.obj = return_msg;
				message.what = 6;
				handler.sendMessage(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = "补登失败!";
			// A reply that is not valid JSON posts what 104, not 6 like the other failures.
			message.what = 104;
			handler.sendMessage(message);
		}
	}

	/**
	 * Success posts what 9 with the server's apdu; every failure, including unparsable JSON, posts
	 * what 10.
	 */
	private void onBudengResponse(String result) {

		LogUtil.logError("ValidateManager", "onHttpResponse OperateType.TYPE_XF_BUDENG");
		try {
			JSONObject obj = new JSONObject(result);
			String return_code = obj.optString("return_code");
			String return_msg = obj.optString("return_msg");
			if ("SUCCESS".equals(return_code)) {
				String err_code_des = obj.optString("err_code_des");
				String result_code = obj.optString("result_code");
				if ("SUCCESS".equals(result_code)) {
					String apdu = obj.optString("apdu");
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("apdu", apdu);
					message.setData(bundle);
					message.what = 9;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = err_code_des;
					message.what = 10;
					handler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				message.obj = return_msg;
				message.what = 10;
				handler.sendMessage(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = "补登失败!";
			message.what = 10;
			handler.sendMessage(message);
		}

	}

	/**
	 * Success posts what 11 with the server's errorCode under "error". A failed result_code posts
	 * what 12, while a failed return_code and parse errors post what 10.
	 */
	private void onConfirmResponse(String result) {
		LogUtil.logError("ValidateManager", "onHttpResponse OperateType.TYPE_XF_CONFIRM");
		try {
			JSONObject obj = new JSONObject(result);
			String return_code = obj.optString("return_code");
			String return_msg = obj.optString("return_msg");
			if ("SUCCESS".equals(return_code)) {
				String err_code_des = obj.optString("err_code_des");
				String result_code = obj.optString("result_code");
				if ("SUCCESS".equals(result_code)) {
					String errorCode = obj.optString("errorCode");
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error", errorCode);
					message.setData(bundle);
					message.what = 11;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = err_code_des;
					message.what = 12;
					handler.sendMessage(message);
				}
			} else {
				Message message = new Message();
				message.obj = return_msg;
				message.what = 10;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = "补登失败!";
			message.what = 10;
			handler.sendMessage(message);
		}

	}

	/**
	 * Builds a type 2604 request and sends it tagged A94, so the reply reaches onConfirmResponse
	 * or onFailure. cardNo and data001A are added only for a 19-character card number. A null
	 * cardno or budengInfo throws inside the try, so nothing is sent.
	 */
	public void requestXfConfirm(String unitcode, String phoneImeiCode, BudengInfo budengInfo, String cardRan, String cardno) {
		JSONObject params = new JSONObject();
		try {
			params.put("unit_code", unitcode);
			params.put("imei", phoneImeiCode);
			params.put("msg_id", "1429667859");
			params.put("type", "2604");
			params.put("data0005", budengInfo.data0005);
			params.put("data0015", budengInfo.data0015);
			params.put("cardRan", cardRan);
			if (cardno.length() == 19) {
				params.put("cardNo", cardno);
				params.put("data001A", budengInfo.data001A);
			}
			params.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");

			final String  content = params.toString();
			LogUtil.logError("ValidateManager", content);

			new SignedRequestTask(this, "A94").execute(content, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as requestXfConfirm except the type is 2602 and the tag is A95, so the reply is handled
	 * by onBudengResponse.
	 */
	public void requestXfBudeng(String unitcode, String phoneImeiCode, BudengInfo budengInfo, String cardRan, String cardno) {
		JSONObject params = new JSONObject();
		try {
			params.put("unit_code", unitcode);
			params.put("imei", phoneImeiCode);
			params.put("msg_id", "1429667859");
			params.put("type", "2602");
			params.put("data0005", budengInfo.data0005);
			params.put("data0015", budengInfo.data0015);
			params.put("cardRan", cardRan);
			if (cardno.length() == 19) {
				params.put("cardNo", cardno);
				params.put("data001A", budengInfo.data001A);
			}
			params.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");

			final String  content = params.toString();
			LogUtil.logError("ValidateManager", content);

			new SignedRequestTask(this, "A95").execute(content, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Hashes content + "&" + AppState.macKey with MD5 using the default charset, upper-cases the
	 * hex, and compares it exactly with sign. Any exception leaves the result false.
	 */
	public boolean verifyMac(String content, String sign) {
		boolean flag = false;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update((content + "&" + AppState.macKey).getBytes());
			byte[] digest = md5.digest();
			String mac = HexUtil.toHex(digest);
			Log.e("ValidateManager", "mac =" + mac.toUpperCase());
			flag = mac.toUpperCase().equals(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
