/*
 * Asks the server for an invoice by telephone and order number, and reports the outcome to the UI.
 * requestInvoice posts a signed request tagged "A01", using the key held in AppState.transKey.
 * onSuccess then posts 60 when the reply's "result" is "00". Any other result, a parse error or
 * onFailure for "A01" posts 61.
 */
package com.dranevia.bd.cardbag.ui.payment;

import android.content.Context;
import android.os.Handler;

import com.dranevia.bd.config.AppState;
import com.dranevia.bd.net.RequestCallback;
import com.dranevia.bd.net.SignedRequestTask;
import com.dranevia.bd.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInvoiceManager implements RequestCallback{
	private Context context;
	private Handler handler;
	public GetInvoiceManager(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	public void requestInvoice(String telephone,String orderNum){
		JSONObject obj = new JSONObject();
		// Starts as "" so that, if a put throws, the request is still sent with an empty body.
		String params = "";
		try {
			obj.put("tag", "A13");
			obj.put("telephone", telephone);
			obj.put("order_num", orderNum);
			params = obj.toString();
			LogUtil.logError("GetInvoiceManager", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback tag "A01" is separate from the "A13" written into the body. Replies are
		// routed by "A01".
		SignedRequestTask task = new SignedRequestTask(this, "A01");
		task.execute(params,AppState.transKey);
	}
	@Override
	public void onStart() {
	}
	@Override
	public void onProgress(int progress, String tag) {
	}
	@Override
	public void onCancel(String response) {
	}
	@Override
	public void onSuccess(String response, String tag) {
		// Replies with any other tag are ignored.
		if(tag.equals("A01")){
			try {
			    //result    请求结果    String  00为成功,其他为失败
				JSONObject json = new JSONObject(response);
				String result = json.optString("result");
				//根据返回值判断接口是否调用成功，成功则进行后续处理
				if("00".equals(result)){
					handler.sendEmptyMessage(60);
				}else{
					handler.sendEmptyMessage(61);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(61);
			}
		}
	}
	@Override
	public void onFailure(String response, String tag) {
		if("A01".equals(tag)){
			handler.sendEmptyMessage(61);
		}
	}

}
