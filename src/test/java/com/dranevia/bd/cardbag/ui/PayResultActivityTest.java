/*
 * Drives PayResultActivity, which shows one order's payment state, against the order server run by
 * Requests, holding orders 2001, 2002 and 2003 at statuses 1, 2 and 3 under one card. An order row
 * opens it with action nfc and the order's extras. The activity then queries that order's status
 * and maps it to a status text and to which of the refresh and recharge buttons show. Without
 * extras it takes the order from AppState.cardBag instead, and with is_qc_test it sends a
 * different request.
 */
package com.dranevia.bd.cardbag.ui;

import static com.dranevia.bd.Requests.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.dranevia.bd.R;
import com.dranevia.bd.Requests;
import com.dranevia.bd.cardbag.info.CardBagSession;
import com.dranevia.bd.config.AppState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {
    private Requests requests;

    @Before
    public void setUp() throws Exception {
        requests = new Requests("{\"3104\":[" + order("2001", "1", "0") + "," + order("2002", "2", "0") + ","
                + order("2003", "3", "0") + "]}");
    }

    @After
    public void tearDown() {
        requests.server.stop();
    }

    /**
     * The activity is run through resume and then settle(), so the status query is answered before
     * any check.
     */
    private PayResultActivity open(Intent intent) {
        PayResultActivity activity = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
        requests.settle();
        return activity;
    }

    /** As an order row opens it (PayResultClickListener): action "nfc" and the order's extras. */
    private static Intent fromRow(String orderNumber) {
        return new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).setAction("nfc")
                .putExtra("order_num", orderNumber).putExtra("amount", "50.00")
                .putExtra("order_date", "2016-12-01 08:30:15").putExtra("payChanel", "1");
    }

    private static String text(PayResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void paidOrderFromARowShowsItsDetailsAndTheRechargeButton() {
        PayResultActivity activity = open(fromRow("2002"));
        assertEquals("2002", text(activity, R.id.orderNumTV));
        assertEquals("50.00", text(activity, R.id.orderMoneyTV));
        assertEquals("2016-12-01 08:30:15", text(activity, R.id.orderDateTV));
        // Pay channel 1 from the extras maps to its pay-type label, and status 2 maps to the paid
        // text.
        assertEquals("微信支付", text(activity, R.id.orderTypeTV));
        assertEquals("支付成功", text(activity, R.id.orderStatusTV));
        // A paid order offers the recharge button and hides refresh.
        assertEquals(View.VISIBLE, activity.qcButton.getVisibility());
        assertEquals(View.GONE, activity.refreshButton.getVisibility());
        activity.findViewById(R.id.navigationTv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingOrderOffersRefreshWhichQueriesAgain() throws Exception {
        PayResultActivity activity = open(fromRow("2001"));
        assertEquals("订单处理中", text(activity, R.id.orderStatusTV));
        assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
        // The server's status changes before the click, so the new text can only come from refresh
        // querying again.
        requests.server.find("2001").put("order_status", "2");
        activity.refreshButton.performClick();
        // The loading dialog stays up until settle() delivers the reply.
        assertTrue(activity.loadingDialog.isShowing());
        requests.settle();
        assertEquals("支付成功", text(activity, R.id.orderStatusTV));
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void failedPaymentAndFailedQuery() {
        PayResultActivity failed = open(fromRow("2003"));
        assertEquals("支付失败", text(failed, R.id.orderStatusTV));
        // A failed payment offers no refresh.
        assertEquals(View.GONE, failed.refreshButton.getVisibility());

        // Order 9999 is not on the server, so the query fails: a result dialog shows the failure
        // text and refresh stays available for a retry.
        PayResultActivity unknown = open(fromRow("9999"));
        assertTrue(unknown.resultDialog.isShowing());
        assertEquals("查询订单支付状态失败!", ((TextView) unknown.resultDialog.findViewById(R.id.msgText)).getText().toString());
        assertEquals(View.VISIBLE, unknown.refreshButton.getVisibility());
        unknown.resultDialog.findViewById(R.id.confirmBtn).performClick();
        assertFalse(unknown.resultDialog.isShowing());
    }

    @Test
    public void withoutExtrasItShowsTheCardBagOrder() {
        // With no intent extras, the activity takes the order from this static session.
        AppState.cardBag = new CardBagSession("2002", "20.00", "2016-12-02", "6");
        PayResultActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class));
        assertEquals("20.00", text(activity, R.id.orderMoneyTV));
        // The session's values give the phone-pay label and the paid status, but no recharge
        // button appears for this path.
        assertEquals("手机支付", text(activity, R.id.orderTypeTV));
        assertEquals("支付成功", text(activity, R.id.orderStatusTV));
        assertEquals(View.GONE, activity.qcButton.getVisibility());
    }

    @Test
    public void qcTestAsksForARandomInsteadOfTheResult() {
        // Clearing the action and adding is_qc_test skips the status query: the status text stays
        // empty, and the logged requests include tag A11 but never tag A2.
        PayResultActivity activity = open(fromRow("2002").setAction(null).putExtra("is_qc_test", "true"));
        assertEquals("", text(activity, R.id.orderStatusTV));
        assertTrue(ShadowLog.getLogsForTag("QcFragmentManager").stream().anyMatch(l -> l.msg.contains("\"tag\":\"A11\"")));
        assertFalse(ShadowLog.getLogsForTag("QcFragmentManager").stream().anyMatch(l -> l.msg.contains("\"tag\":\"A2\"")));
    }
}
