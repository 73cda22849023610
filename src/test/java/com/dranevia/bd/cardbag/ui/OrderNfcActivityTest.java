/*
 * Drives OrderNfcActivity, the order list for one card, against the order server that Requests
 * runs from a JSON map of card number to orders. Each test opens the activity with a number extra,
 * calls settle() so the server's replies arrive, then reads the adapter, dialogs and toasts. The
 * refund and invoice listeners are built directly on the activity's adapter, so a click takes the
 * same handler path as a tapped button. Each click is followed by settle() before the checks that
 * depend on the reply. The server is stopped after every test.
 */
package com.dranevia.bd.cardbag.ui;

import static android.os.Looper.getMainLooper;
import static com.dranevia.bd.Requests.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.dranevia.bd.R;
import com.dranevia.bd.Requests;
import com.dranevia.bd.cardbag.info.CardInfo;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderNfcActivityTest {
    /**
     * Key of the server's order map; any other number finds no orders.
     */
    private static final String CARD = "31040000000012345678";
    private Requests requests;

    @Before
    public void setUp() throws Exception {
        // Three orders for one card, as order(number, status, credentials): 1001 at status 4, 1002
        // at 6 and 1003 at 7, all with credentials 0, which the invoice tests read back later.
        requests = new Requests("{\"" + CARD + "\":[" + order("1001", "4", "0") + "," + order("1002", "6", "0") + ","
                + order("1003", "7", "0") + "]}");
    }

    @After
    public void tearDown() {
        requests.server.stop();
    }

    private OrderNfcActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderNfcActivity.class).putExtra("number", number);
        // setup() runs the activity through resume, and opening sends the order query, so settle()
        // runs before the activity is handed back.
        OrderNfcActivity activity = Robolectric.buildActivity(OrderNfcActivity.class, intent).setup().get();
        requests.settle();
        return activity;
    }

    /**
     * A bare row carrying only an order number, which is all the click listeners act on.
     */
    private static CardInfo row(String orderNumber) {
        CardInfo info = new CardInfo();
        info.setOrderNumber(orderNumber);
        return info;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCardsOrders() {
        OrderNfcActivity activity = open(CARD);
        assertFalse(activity.loadingDialog.isShowing());
        assertSame(activity.adapter, activity.listView.getExpandableListAdapter());
        assertTrue(activity.listView.isGroupExpanded(1));
        // the four blank group titles share one map key: every group shows the last group (status 7)
        assertEquals(1, activity.adapter.getChildrenCount(0));
        // The row view is built from the adapter with no view to reuse; status 7 shows the
        // refund-success text and hides the refund button.
        View child = activity.adapter.getChildView(1, 0, true, null, activity.listView);
        assertEquals("订单: 1003", text(child, R.id.order_id));
        assertEquals("退款成功", text(child, R.id.orderStatusTV));
        assertEquals(View.GONE, child.findViewById(R.id.refundBtn).getVisibility());
        // The group header shows its row count in parentheses, here one row.
        assertEquals("(1)", text(activity.adapter.getGroupView(0, false, null, activity.listView), R.id.group_count));

        // Expanding another group collapses the open one, so at most one group is open at a time.
        activity.listView.expandGroup(2);
        assertFalse(activity.listView.isGroupExpanded(1));
        activity.findViewById(R.id.navigationTv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsShowButtonsByStatus() {
        OrderNfcActivity activity = open(CARD);
        CardInfo failed = row("1001");
        failed.setStatus("4");
        failed.setPayChannel("1");
        CardInfo recharged = row("1002");
        recharged.setStatus("6");
        recharged.setCredentials("1");
        // Rows under the blank key appear in every group, so group 0 reads them with no server
        // round trip.
        activity.childMap.put("", new ArrayList<>(Arrays.asList(failed, recharged)));
        // Status 4 paid through channel 1 offers a refund and hides the invoice button.
        View failedRow = activity.adapter.getChildView(0, 0, false, null, activity.listView);
        assertEquals(View.VISIBLE, failedRow.findViewById(R.id.refundBtn).getVisibility());
        assertEquals(View.GONE, failedRow.findViewById(R.id.invoiceBtn).getVisibility());
        // Passing the first row as the view to reuse shows that the adapter rebinds the given view
        // rather than inflating a new one, so the later checks read the rebound state.
        View rechargedRow = activity.adapter.getChildView(0, 1, true, failedRow, activity.listView);
        assertSame(failedRow, rechargedRow);
        assertEquals(View.GONE, rechargedRow.findViewById(R.id.refundBtn).getVisibility());
        // Status 6 with credentials 1 hides refund and shows the invoice button disabled, with its
        // claimed label.
        assertEquals("发票已领", text(rechargedRow, R.id.invoiceBtn));
        assertFalse(rechargedRow.findViewById(R.id.invoiceBtn).isEnabled());
    }

    @Test
    public void pagesAndEmptyOrFailedQueries() {
        // A card with no orders on the server ends in the empty-list toast.
        OrderNfcActivity activity = open("0000");
        assertEquals("没有任何订单记录!", ShadowToast.getTextOfLatestToast());
        // Message 80 is the page reply the handler reads; its Bundle carries data_count as a
        // string and data as a JSON array, here empty, and a count of 25 sets pageCount to 3.
        Message message = Message.obtain(activity.handler, 80);
        Bundle data = new Bundle();
        data.putString("data_count", "25");
        data.putString("data", "[]");
        message.setData(data);
        message.sendToTarget();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, activity.pageCount);

        // With the server stopped, opening again fails the query and shows the failure toast.
        requests.server.stop();
        open(CARD);
        assertEquals("查询订单记录失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refundShowsNoticeThenReloadsTheList() {
        OrderNfcActivity activity = open(CARD);
        // The refund click first shows the confirm dialog; the refund request is only answered at
        // settle().
        new RefundClickListener((OrderListAdapter) activity.adapter, row("1001")).onClick(null);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.confirmDialog.isShowing());
        requests.settle();
        // The server now has 1001 at status 7 and the list has reloaded; with 1001 and 1003 both
        // at status 7, the shared group holds two rows.
        assertEquals("7", requests.server.find("1001").optString("order_status"));
        assertEquals("退款成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.confirmDialog.isShowing());
        assertEquals(2, activity.adapter.getChildrenCount(0));

        // A refund on 1002, which is at status 6, is refused and its status stays 6.
        new RefundClickListener((OrderListAdapter) activity.adapter, row("1002")).onClick(null);
        requests.settle();
        assertEquals("退款失败!", ShadowToast.getTextOfLatestToast());
        assertEquals("6", requests.server.find("1002").optString("order_status"));

        // while the reload is on its way the cleared list lays out again without its old rows
        activity.handler.sendEmptyMessage(107);
        shadowOf(getMainLooper()).idle();
        activity.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.listView.layout(0, 0, 480, 800);
        // getCount counts flat items, so 4 means only the group headers are left.
        assertEquals(4, activity.listView.getCount());
    }

    @Test
    public void invoicePromptClaimsTheInvoiceAndReloads() throws Exception {
        OrderNfcActivity activity = open(CARD);
        // The invoice listener asks first: the tip dialog holds the paper-invoice question until
        // one of its buttons is pressed.
        new InvoiceClickListener((OrderListAdapter) activity.adapter, row("1002")).onClick(null);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.tipDialog.isShowing());
        assertEquals("点击该按钮之前确认已领取到纸质发票?", text(activity.tipDialog.getWindow().getDecorView(), R.id.msgText));
        requests.server.find("1001").put("order_status", "7"); // seen only when the list reloads
        activity.tipDialog.findViewById(R.id.cancelBtn).performClick(); // "确定": InvoiceConfirmListener
        assertFalse(activity.tipDialog.isShowing());
        // Confirming closes the prompt and shows the loading dialog until the claim and the reload
        // return.
        assertTrue(activity.loadingDialog.isShowing());
        requests.settle();
        // The claim sets 1002's credentials to 1, and the reload picks up the earlier change to
        // 1001, giving two status-7 rows.
        assertEquals("1", requests.server.find("1002").optString("credentials"));
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(2, activity.adapter.getChildrenCount(0));
    }

    @Test
    public void refusedInvoiceToastsAndCancelClosesThePrompt() {
        OrderNfcActivity activity = open(CARD);
        // The server refuses a claim on 1003, and the activity reports it with the network-error
        // toast.
        new InvoiceClickListener((OrderListAdapter) activity.adapter, row("1003")).onClick(null);
        shadowOf(getMainLooper()).idle();
        activity.tipDialog.findViewById(R.id.cancelBtn).performClick();
        requests.settle();
        assertEquals("网络异常,请稍后再试!", ShadowToast.getTextOfLatestToast());

        new InvoiceClickListener((OrderListAdapter) activity.adapter, row("1002")).onClick(null);
        shadowOf(getMainLooper()).idle();
        activity.tipDialog.findViewById(R.id.confirmBtn).performClick(); // "取消": DismissDialogListener
        assertFalse(activity.tipDialog.isShowing());
        // Cancel sends nothing, so 1002's credentials on the server stay 0.
        assertEquals("0", requests.server.find("1002").optString("credentials"));
    }
}
