/*
 * Callbacks that SignedRequestTask invokes on the UI thread for start, progress, cancellation,
 * success and failure.
 */
package com.dranevia.bd.net;

/**
 * 请求回调接口
 * 
 */
public interface RequestCallback {
	public void onStart();

	public void onProgress(int progress, String tag);

	public void onCancel(String result);

	public void onSuccess(String result, String tag);

	public void onFailure(String result, String tag);
}
