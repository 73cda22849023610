/*
 * Starts OrderServer with an orders JSON, points ServerUrls.baseUrl at it and routes AsyncTask
 * work to a PausedExecutorService. Requests then wait in the queue until settle() runs them. Tests
 * create it before starting screens and stop its server afterwards.
 */
package com.dranevia.bd;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.dranevia.bd.config.ServerUrls;
import org.json.JSONObject;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import server.OrderServer;

/** Test helper: the order server stand-in with ServerUrls.baseUrl pointed at it; requests run when settle() says. */
public final class Requests {
    public final OrderServer server;
    private final PausedExecutorService background = new PausedExecutorService();

    public Requests(String orders) throws Exception {
        server = new OrderServer(new JSONObject(orders), null);
        ServerUrls.baseUrl = server.url();
        // Queued tasks wait until runAll, so a test decides when each request is actually sent.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public static String order(String number, String status, String credentials) {
        // Builds one order object with a fixed amount, date and channel; only number, status and
        // credentials vary.
        return "{\"order_num\":\"" + number + "\",\"amount\":\"50.00\",\"order_date\":\"2016-12-01 08:30:15\","
                + "\"order_chanel\":\"1\",\"order_status\":\"" + status + "\",\"credentials\":\"" + credentials + "\"}";
    }

    /** Runs the main looper and the requests until neither has work left. */
    public void settle() {
        // The looper runs first so that tasks posted from the main thread are queued. The loop
        // repeats while runAll ran something, since a reply handled on the looper can start
        // another request.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
    }
}
