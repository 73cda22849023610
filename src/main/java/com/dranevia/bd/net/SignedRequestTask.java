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
	private RequestCallback listener;
	private String tag;

	public SignedRequestTask(RequestCallback lis, String tag) {
		this.listener = lis;
		this.tag = tag;
	}

	protected String requestSigned(String... params) {
		String serviceUrl = params[0];
		String data = "";
		String reqUrl = ServerUrls.baseUrl;
		if(params.length>1)
			data = params[1];
		// https 地址使用方式 2
		int optioni=1;
		if(reqUrl.startsWith("https")){
			optioni=2;
		}
		String rev = "";
		try {
			if (data != null && !"".equals(data)) {

				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] result = digest.digest((serviceUrl + data).getBytes());
				String mac = HexUtil.toHex(result);
				reqUrl = reqUrl + "?mac=" + mac;
			}
			byte[] ret = HttpUtil.post(reqUrl, serviceUrl.getBytes(), optioni);
			rev = URLDecoder.decode(new String(ret), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rev;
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
			int pos = result.lastIndexOf("}");
			String repo=result.substring(0, pos + 1);
			if (repo.contains("\\")) {
				repo = repo.replace("\\", "");
			}
			if(repo==null||"".equals(repo)||repo.trim().length()==0){
				listener.onFailure("服务器返回无效！", tag);
				return;
			}
			listener.onSuccess(repo, tag);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return requestSigned(params);
	}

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
