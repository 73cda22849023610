/*
 * Sends card-recharge requests to the server and passes the replies to the UI as Handler messages.
 * The public submit and report methods each build a JSON body, always including the fixed "ats"
 * string, and post it through SignedRequestTask under a tag: A96, A97 or A98. When the task
 * finishes it calls onSuccess or onFailure with that tag. A reply tagged A96 goes to onXfResponse,
 * A97 to onBudengResponse and A98 to onConfirmResponse. Each handler posts one success code or one
 * failure code, so the UI tells the steps apart only by Message.what. requestTypeQuery and
 * requestChallenge make no network call and only post a message.
 */
package com.dranevia.bd.cardbag.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.log.Logger;
import com.dranevia.bd.cardbag.model.budeng.entity.CardInfo;
import com.dranevia.bd.net.RequestCallback;
import com.dranevia.bd.net.SignedRequestTask;
import com.dranevia.bd.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补登服务请求管理器
 */
public class BoardChargeManager implements RequestCallback{
	private Context context;
	private Handler handler;
	/**
	 * A public, mutable static that only submitCardAuth reads, for its "type" field. The other two
	 * requests use fixed literals instead.
	 */
	public static String typeCode = "2603";
	
	public BoardChargeManager(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * 根据请求标识处理返回结果,并将结果发送到UI层
	 */
	@Override
	public void onSuccess(String response, String tag) {
	  // Replies tagged A99, and any tag not listed, are dropped here, so no message reaches the UI
	  // for them.
	  if(!"A99".equals(tag)){
		  if("A96".equals(tag)){
			  onXfResponse(response);
		  }else if("A97".equals(tag)){
			  onBudengResponse(response);
		  }else if("A98".equals(tag)){
			  onConfirmResponse(response);
		  }
	      }
	}
	
	
	/**
	 *  将卡类型信息通知到UI层
	 * @param cardTypeMessage
	 */
	public void requestTypeQuery(String cardTypeMessage){
		// Only tells the UI, through what=7 with the "type" key. No request is sent.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type", cardTypeMessage);
		message.setData(bundle );
		message.what = 7;
		handler.sendMessage(message);
	}
	
	
	/**
	 * 请求获取随机数
	 * @param type
	 */
	public void requestChallenge(String type,String cardNo){
		Message message = new Message();
		Bundle bundle = new Bundle();
		// The command string is handed to the UI unchanged, together with the type and card
		// number, under what=13. This method sends nothing to the card itself.
		bundle.putString("apdu", "0084000004");
		bundle.putString("type", type);
		bundle.putString("card_no", cardNo);
		message.setData(bundle );
		message.what = 13;
		handler.sendMessage(message);
	}
	
	
	/**
	 * 请求进行身份认证
	 * cardpan 车票卡号
	 * cardRan 随机数
	 */
	public void submitCardAuth(String unitCode,  
			String imei, CardInfo cardInfo,String cardRan,String ordercode,
			String loginname){
		
		// Builds the A96 request. Its reply ends up in onXfResponse, which posts what=5 on success
		// or what=6 on failure.
		JSONObject obj = new JSONObject();
		try {
			obj.put("unit_code", unitCode);
			obj.put("imei", imei);
			// msg_id repeats the imei here, while submitOrderResult and reportOrderStatus send a
			// fixed literal.
			obj.put("msg_id", imei);
			obj.put("type", typeCode);
			obj.put("data0005", cardInfo.data0005);
			obj.put("data0015", cardInfo.data0015);
			obj.put("cardpan", cardInfo.cardPan);
			obj.put("ordercode", ordercode);	
			obj.put("cardRan", cardRan);
			obj.put("loginname", loginname);
			obj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			
			String params = obj.toString();
			Logger.error("params ="+ params);
			// The A96 tag routes the reply to onXfResponse. The second argument is an empty
			// string, while GetInvoiceManager passes AppState.transKey.
			SignedRequestTask task = new SignedRequestTask(this, "A96");
			task.execute(params,"");  
		} catch (Exception e) {
			// Every exception, including a failed put, is only printed. The handler gets no
			// what=6, so the UI receives no reply for this attempt.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCancel(String response) {
		
	}
	
	@Override
	public void onStart() {
		
	}
	
	/**
	 * 提交订单  申请补登
	 */
	public void submitOrderResult(String unitCode,String imei ,CardInfo
			cardInfo ,String dataResult,
			String ordercode,String loginName){
		
		// Builds the A97 request. onBudengResponse turns its reply into what=9 or what=10, and a
		// catch here, as in submitCardAuth, sends nothing to the UI.
		JSONObject obj = new JSONObject();
		try {
			obj.put("unit_code", unitCode);
			obj.put("imei", imei);
			obj.put("msg_id", "1429667859");
			obj.put("type", "2703");
			obj.put("data0005", cardInfo.data0005);
			obj.put("data0015", cardInfo.data0015);
			obj.put("dataResult", dataResult);
			obj.put("ordercode", ordercode);
			obj.put("login_name", loginName);
			
			obj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			
			String params = obj.toString();
			SignedRequestTask task = new SignedRequestTask(this, "A97");
			task.execute(params,"");  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 处理A96请求的返回结果
	 * @param response
	 */
	private void onXfResponse(String response){
		LogUtil.logError("BoardChargeManager","onHttpResponse OperateType.TYPE_XF");
		try {
			    //返回码
				JSONObject json = new JSONObject(response);
				String return_code = json.optString("return_code");
				//返回信息
				String return_msg = json.optString("return_msg");
				// Success needs two checks to pass: return_code and then result_code must both be
				// "SUCCESS". optString returns "" for a missing key, so a missing field falls into
				// a failure branch. For example,
				// {"return_code":"SUCCESS","result_code":"FAIL","err_code_des":"x"} posts what=6
				// with obj "x".
				if("SUCCESS".equals(return_code)){
					//错误代码
					String err_code = json.optString("err_code");
					//错误代码描述
					String err_code_des = json.optString("err_code_des");
					String result_code = json.optString("result_code");
					if("SUCCESS".equals(result_code)){
						//接口返回的apdu命令
						String apdu = json.optString("apdu");
						//接口返回的预指令
						String prepare_apdu = json.optString("prepare_apdu");
						
						Message message = new Message();
						Bundle bundle = new Bundle();
						// err_code is read before result_code is checked, and it is forwarded only
						// on success, next to apdu and prepare_apdu.
						bundle.putString("err_code", err_code);
						bundle.putString("apdu", apdu);
						bundle.putString("prepare_apdu", prepare_apdu);
						message.setData(bundle );
						message.what = 5;
						handler.sendMessage(message);
					}else{
						Message message = new Message();
						message.obj = err_code_des;
						message.what = 6;
						handler.sendMessage(message);
					}
				}else{
					Message message = new Message();
					message.obj = return_msg;
					message.what = 6;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed also gives what=6, with a fixed text. The UI
				// cannot tell it apart from a rejection by the server.
				Message message = new Message();
				message.obj = "\u535f\u5654\u5931\u8d25!";
				message.what = 6;
				handler.sendMessage(message);
			}
	}
	
	/**
	 * 处理A97请求的返回结果
	 * @param response
	 */
	private void onBudengResponse(String response){
		LogUtil.logError("BoardChargeManager","onHttpResponse OperateType.TYPE_XF_BUDENG");
		try {
			//返回码
			JSONObject json = new JSONObject(response);
			String return_code = json.optString("return_code");
			//返回信息
			String return_msg = json.optString("return_msg");
			// The same two-step check as onXfResponse, with different codes. Success carries only
			// "apdu" as what=9, and every failure path, parse errors included, posts what=10.
			if("SUCCESS".equals(return_code)){
				//错误代码描述
				String err_code_des = json.optString("err_code_des");
			
				String result_code = json.optString("result_code");
				if("SUCCESS".equals(result_code)){
					String apdu = json.optString("apdu");
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("apdu", apdu);
					message.setData(bundle );
					message.what = 9;
					handler.sendMessage(message);
				}else{
					Message message = new Message();
					message.obj = err_code_des;
					message.what = 10;
					handler.sendMessage(message);
				}
			}else{
				Message message = new Message();
				message.obj = return_msg;
				message.what = 10;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = "\u535f\u5654\u5931\u8d25!";
			message.what = 10;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 处理A98请求的返回结果,并将结果发送到UI层
	 * @param response
	 */
	private void onConfirmResponse(String response){
		LogUtil.logError("BoardChargeManager","onHttpResponse OperateType.TYPE_XF_CONFIRM");
		try {
			//返回码
			JSONObject json = new JSONObject(response);
			String return_code = json.optString("return_code");
			//返回信息
			String return_msg = json.optString("return_msg");
			if("SUCCESS".equals(return_code)){
				//错误代码描述
				String err_code_des = json.optString("err_code_des");
			
				String result_code = json.optString("result_code");
				if("SUCCESS".equals(result_code)){
					//后台返回码
					String errorCode = json.optString("errorCode");
					
					Message message = new Message();
					Bundle bundle = new Bundle();
					// The server's "errorCode" field reaches the UI under the key "error". A
					// receiver must read that key, not the server's name for it.
					bundle.putString("error", errorCode);
					message.setData(bundle );
					message.what = 11;
					handler.sendMessage(message);
				}else{
					Message message = new Message();
					message.obj = err_code_des;
					// what=12 is shared by a result_code failure, a return_code failure, a parse
					// error and an A98 onFailure.
					message.what = 12;
					handler.sendMessage(message);
				}
			}else{
				Message message = new Message();
				message.obj = return_msg;
				message.what = 12;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = "\u535f\u5654\u5931\u8d25!";
			message.what = 12;
			handler.sendMessage(message);
		}
	}
	

	/**
	 * 上传补登结果 (A98)
	 * @param unitCode
	 * @param imei
	 * @param cardInfo
	 * @param ordercode
	 * @param status
	 */
	public void  reportOrderStatus(String unitCode,String imei,
			CardInfo cardInfo,
			String ordercode,String status){
		// Builds the A98 request with the given status. onConfirmResponse handles the reply.
		JSONObject obj = new JSONObject();
		try {
			obj.put("unit_code", unitCode);
			obj.put("imei", imei);
			obj.put("msg_id", "1429667859");
			obj.put("type", "2704");
			obj.put("data0005", cardInfo.data0005);
			obj.put("data0015", cardInfo.data0015);
			obj.put("ordercode", ordercode);
			obj.put("status", status);
			obj.put("ats", "12 77 33 A0 02 20 03 10 10 04 01 13 04 23 AF 06 FB 6F ");
			
			String params = obj.toString();
			SignedRequestTask task = new SignedRequestTask(this, "A98");
			task.execute(params,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String message, String tag) {
			Message msg = new Message();
			msg.obj = message;
		  	// Maps each tag to the same failure code that its reply handler uses, so the UI treats
		  	// network and server failures alike. A91 maps to 8. For any other tag, what stays 0
		  	// and the message is still sent.
		  	if("A96".equals(tag)){
		  		msg.what = 6;
		  	}else if("A97".equals(tag)){
		  		msg.what = 10;
		  	}else if("A98".equals(tag)){
		  		msg.what = 12;
		  	}else if("A91".equals(tag)){
		  		msg.what = 8;
		  	}
		  	handler.sendMessage(msg);
	}

	@Override
	public void onProgress(int progress, String tag) {
	}
	
	
}
