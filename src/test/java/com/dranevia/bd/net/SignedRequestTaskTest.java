/*
 * Runs SignedRequestTask and HttpUtil against a local HttpServer that records each request's raw
 * query and body and answers with the bytes in reply. ServerUrls.baseUrl is pointed at the
 * server's port before each test. The task posts the JSON as the body and adds a mac query
 * parameter built from the JSON and the key. Its result reaches the RequestCallback only after
 * both the background work and the main looper have run.
 */
package com.dranevia.bd.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dranevia.bd.config.ServerUrls;
import com.dranevia.bd.util.HexUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTaskTest {
    private HttpServer http;
    private volatile byte[] reply = new byte[0];
    private volatile String query;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free loopback port, which is read back for baseUrl.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // An empty reply is sent with length -1, which HttpServer treats as no body at all.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        ServerUrls.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** Runs one request to its end: [0] what onSuccess got, [1] what onFailure got. */
    private static String[] request(String json, String key) {
        String[] got = new String[2];
        // AsyncTask work goes to a paused executor, so runAll performs the request here, and the
        // idle that follows delivers onSuccess or onFailure on the main thread.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        new SignedRequestTask(new RequestCallback() {
            public void onStart() {}
            public void onProgress(int progress, String tag) {}
            public void onCancel(String result) {}
            public void onSuccess(String result, String tag) { got[0] = result; }
            public void onFailure(String result, String tag) { got[1] = result; }
        }, "A2").execute(json, key);
        background.runAll();
        shadowOf(getMainLooper()).idle();
        return got;
    }

    @Test
    public void postsTheSignedJsonAndCleansTheReply() throws Exception {
        // The reply is URL-encoded and holds an escaped slash and a trailing line; the result
        // comes back decoded, with the slash unescaped and everything from the line break on
        // dropped.
        reply = URLEncoder.encode("{\"url\":\"a\\/b\"}\n<tail>", "UTF-8").getBytes("UTF-8");
        String json = "{\"tag\":\"A2\"}";
        assertEquals("{\"url\":\"a/b\"}", request(json, "K")[0]);
        assertEquals(json, body);
        // The mac is the hex MD5 of the JSON followed by the key, sent as the only query
        // parameter.
        String mac = HexUtil.toHex(MessageDigest.getInstance("MD5").digest((json + "K").getBytes()));
        assertEquals("mac=" + mac, query);

        // With an empty key, no query string is sent at all.
        request(json, "");
        assertNull(query);
    }

    @Test
    public void emptyReplyOrNoServerCallsOnFailure() {
        // An empty body and a refused connection both end in onFailure with the same invalid-reply
        // text, and onSuccess is never called.
        assertEquals("服务器返回无效！", request("{}", null)[1]);
        http.stop(0);
        String[] got = request("{}", null);
        assertNull(got[0]);
        assertEquals("服务器返回无效！", got[1]);
    }

    @Test
    public void longReplyComesWholeThroughTheChunks() throws Exception {
        // The reply is three full chunks plus five bytes, with a different last byte, so a dropped
        // or repeated tail shows as a mismatch.
        reply = new byte[3 * Chunk.DEFAULT_CHUNK_SIZE + 5];
        Arrays.fill(reply, (byte) 'x');
        reply[reply.length - 1] = 'y';
        assertArrayEquals(reply, HttpUtil.post(ServerUrls.baseUrl, new byte[0], 1));
    }
}
