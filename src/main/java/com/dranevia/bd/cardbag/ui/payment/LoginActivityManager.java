/*
 * Handles login replies that arrive with the callback tag "02" and turns them into Handler
 * messages. A success reply stores the server's transKey in the shared AppState.transKey, which
 * GetInvoiceManager later sends with its requests, and posts what=10. A rejected login, a reply
 * that cannot be parsed, or onFailure for "02" posts what=11 with a text in obj.
 */
package com.dranevia.bd.cardbag.ui.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dranevia.bd.config.AppState;
import com.dranevia.bd.net.RequestCallback;
import com.dranevia.bd.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityManager implements RequestCallback{
	private Context context;
	private Handler handler;
	public LoginActivityManager(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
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
		LogUtil.logError("LoginActivityManager","LoginActivityManager onHttpResponse OperateType.TYPE_LOGIN");
		if("02".equals(tag)){
			try {
			    //result      请求结果      String  00为成功,其他为失败
				JSONObject json = new JSONObject(response);
				String result = json.optString("result");
				//transKey     后续请求使用的key   String
				AppState.transKey = json.optString("transKey");
				//description    返回码说明     String  结果说明
				String description = json.optString("description");
				//根据返回值判断接口是否调用成功，成功则进行后续处理
				if("00".equals(result)){
					Message message = new Message();
					message.what = 10;
					handler.sendMessage(message);
				}else{
					Message message = new Message();
					message.obj = description;
					message.what = 11;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				// Parse errors post the same code, 11, as a rejected login, with a fixed text in
				// obj.
				message.obj = "登录失败";
				message.what = 11;
				handler.sendMessage(message);
			}
		}
	}
	@Override
	public void onFailure(String response, String tag) {
		// The failure text is passed on unchanged as obj, so the UI handles it like a server
		// description.
		if("02".equals(tag)){
			Message message = new Message();
			message.obj = response;
			message.what = 11;
			handler.sendMessage(message);
		}
	}

}
