package com.dranevia.bd.cardbag.model.budeng;

/**
 * 写卡流程的相关回调
 * 
 */
public interface ValidateCallback {

	/**
	 * 写入CODE码成功的回调
	 * @param data
	 */
	void onCodeWritten(String data);

	/**
	 * 写入APDU数据成功的回调
	 * @param response
	 * @param type
	 * @param cardNo
	 */
	void onPrepared(String response, String type, String cardNo);

	/**
	 * 写卡结果的回调
	 * @param apdu
	 * @param confirmData
	 * @param type
	 */
	void onWriteResult(String apdu, String confirmData, String type);
	
	/**
	 * 失败的回调
	 * @param apdu
	 */
	void onError(String apdu);
}
