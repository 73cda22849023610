/*
 * Posts a JSON body to the configured base URL on a background thread and reports the outcome to a
 * RequestCallback. doInBackground calls requestSigned, which optionally appends an MD5 mac query
 * parameter and URL-decodes the reply. onPostExecute hands the reply to handleResponse, which
 * trims it and calls onSuccess or onFailure. Cancellation and progress are forwarded the same way,
 * and tag is passed back so one listener can tell requests apart.
 */
package com.dranevia.bd.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.dranevia.bd.config.ServerUrls;
import com.dranevia.bd.util.HexUtil;

import java.net.URLDecoder;
import java.security.MessageDigest;

/**
 * 签名后的http请求<br>
 */
@SuppressLint("NewApi") 
public class SignedRequestTask extends AsyncTask<String, Integer, String> {
	/**
	 * May be null, in which case every notification is skipped.
	 */
	private RequestCallback listener;
	private String tag;

	public SignedRequestTask(RequestCallback listener, String tag) {
		this.listener = listener;
		this.tag = tag;
	}

	protected String requestSigned(String... params) {
		// execute needs at least one argument, the JSON body; params[1], when present and
		// non-empty, is the signing key.
		String json = params[0];
		String key = "";
		String reqUrl = ServerUrls.baseUrl;
		if(params.length>1)
			key = params[1];
		// https 地址使用方式 2
		int option=1;
		// HttpUtil.post receives option 2 for a URL starting with https and option 1 otherwise.
		if(reqUrl.startsWith("https")){
			option=2;
		}
		String reply = "";
		try {
			if (key != null && !"".equals(key)) {

				MessageDigest digest = MessageDigest.getInstance("MD5");
				// The mac is the lowercase hex MD5 of the JSON text followed by the key, both
				// encoded with the platform default charset, so it is always 32 characters long.
				byte[] result = digest.digest((json + key).getBytes());
				String mac = HexUtil.toHex(result);
				reqUrl = reqUrl + "?mac=" + mac;
			}
			byte[] body = HttpUtil.post(reqUrl, json.getBytes(), option);
			// Any failure in digesting, posting or decoding leaves reply empty, which
			// handleResponse then reports through onFailure.
			reply = URLDecoder.decode(new String(body), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}

	/**
	 * 请求取消
	 */
	protected void notifyError(String errorInfo) {
		super.onCancelled();
		if (listener != null) {
			listener.onCancel(errorInfo);
		}
	}

	/**
	 * 进度更新
	 */
	protected void notifyProgress(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onProgress(values[0], tag);
		}
	}

	/**
	 * 请求完成
	 */
	protected void handleResponse(String result) {
		super.onPostExecute(result);
		if (listener != null && result != null) {
			// Drops everything after the last closing brace, so {"a":1} followed by a line break
			// gives {"a":1}; with no brace, pos is -1 and the reply becomes empty.
			int pos = result.lastIndexOf("}");
			String reply=result.substring(0, pos + 1);
			if (reply.contains("\\")) {
				// Every backslash is removed, wherever it appears in the text.
				reply = reply.replace("\\", "");
			}
			if(reply==null||"".equals(reply)||reply.trim().length()==0){
				listener.onFailure("服务器返回无效！", tag);
				return;
			}
			listener.onSuccess(reply, tag);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return requestSigned(params);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute when the task was cancelled, passing whatever
	 * doInBackground returned.
	 */
	@Override
	protected void onCancelled(String result) {
		notifyError(result);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notifyProgress(values);
	}
}
