/*
 * Sends one POST and returns the whole reply body as bytes. Each call builds its own Apache
 * HttpClient with a 15 s connect timeout and a 30 s read timeout. It registers http on port 80
 * and, for option 2, https on 443 through SystemTrustSocketFactory. The reply is copied through a
 * ChunkPool into one array, and the connection manager is shut down afterwards.
 */
package com.dranevia.bd.net;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * http 请求工具
 */
public final class HttpUtil {

	/**
	 * POST 请求, 返回应答内容; 连接失败时抛出异常
	 * @param option 1: http, 2: https (SystemTrustSocketFactory)
	 */
	public static byte[] post(String url, byte[] body, int option) throws Exception {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Only option 2 registers https, so any other option leaves https URLs without a
		// registered scheme.
		if (option == 2) {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) gives an empty store. Trust for the sockets comes from
			// SystemTrustManager inside SystemTrustSocketFactory.
			trustStore.load(null, null);
			registry.register(new Scheme("https", new SystemTrustSocketFactory(trustStore), 443));
		}
		DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new ByteArrayEntity(body));
			// The status code is not checked; whatever body arrives is returned.
			HttpResponse response = client.execute(post);
			// 应答经 ChunkPool 缓存后拼成一个数组
			ChunkPool pool = new ChunkPool();
			InputStream in = response.getEntity().getContent();
			byte[] buffer = new byte[Chunk.DEFAULT_CHUNK_SIZE];
			for (int n; (n = in.read(buffer)) != -1;) {
				pool.write(buffer, 0, n);
			}
			in.close();
			byte[] reply = new byte[pool.size()];
			int off = 0;
			// Each taken chunk copies its used bytes at off, and the loop's update step recycles
			// it only after the copy.
			for (Chunk chunk; (chunk = pool.takeChunk()) != null; chunk.recycle()) {
				System.arraycopy(chunk.data, 0, reply, off, chunk.used);
				off += chunk.used;
			}
			return reply;
		} finally {
			// Shutting down the per-call manager closes its connections even when execute or
			// reading throws.
			client.getConnectionManager().shutdown();
		}
	}
}
