/*
 * Tests the card-write screen and the two request managers against the CardIsoDep card and a
 * Requests server with no orders. open() starts ValidateActivity with the tag, type 2602 and the
 * card number, and onCreate then starts the write flow. The other tests drive ValidateManager and
 * BoardChargeManager directly and read the Messages or screen text their replies produce.
 * Requests.settle() must run after each request before its reply can be seen.
 */
package com.dranevia.bd.cardbag.model.budeng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import card.CardIsoDep;
import com.dranevia.bd.R;
import com.dranevia.bd.Requests;
import com.dranevia.bd.cardbag.model.budeng.bean.BudengInfo;
import com.dranevia.bd.cardbag.model.budeng.entity.CardInfo;
import com.dranevia.bd.cardbag.ui.payment.BoardChargeManager;
import com.dranevia.bd.cardbag.ui.payment.ValidateManager;
import com.dranevia.bd.config.AppState;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidateActivityTest {
    private static final String CARD_NO = "31040000000012345678";
    private Requests requests;

    @Before
    public void setUp() throws Exception {
        // Inserts a card with the application id RecordLoader selects, the test card number and a
        // balance of 100 before every test; tearDown stops the server.
        CardIsoDep.insert("{\"aid\":\"" + AppState.readCommand + "\",\"number\":\"" + CARD_NO + "\",\"balance\":100}");
        requests = new Requests("{}");
    }

    @After
    public void tearDown() {
        requests.server.stop();
    }

    private static ValidateActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.tag()).putExtra("type", "2602").putExtra("card_no", CARD_NO);
        ValidateActivity activity = Robolectric.buildActivity(ValidateActivity.class, intent).setup().get();
        // Idles once so work that onCreate posted to the main looper has run before the asserts.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Uses the same data for both files. card(null) gives card data with both files null, which
     * the managers answer with an error.
     */
    private static CardInfo card(String data) {
        CardInfo card = new CardInfo();
        card.data0005 = data;
        card.data0015 = data;
        card.cardPan = CARD_NO;
        return card;
    }

    @Test
    public void opensWithATagAndRunsTheFlowAsFarAsTheCodeGoes() {
        ValidateActivity activity = open();
        // startConsume's toast, then case 4 reads its APDUs under the blank key: none reaches the card
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // SENT records every APDU the card receives, so an empty list shows the flow never reached
        // the card.
        assertTrue(CardIsoDep.SENT.isEmpty());
        assertEquals("写卡失败: 6f00", ((TextView) activity.findViewById(R.id.messageTv)).getText().toString());
    }

    @Test
    public void buttonsCloseTheirScreens() {
        // Opens a new screen per button, because each click finishes the one it is on.
        for (int id : new int[] {R.id.backBtn, R.id.cancelBtn, R.id.closeBtn}) {
            ValidateActivity activity = open();
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
        }
        for (int id : new int[] {R.id.backBtn, R.id.closeBtn}) {
            // TryActivity needs no intent extras and has no cancel button.
            Activity activity = Robolectric.buildActivity(TryActivity.class).setup().get();
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void requestsReachTheServerAndTheirRepliesTheHandler() {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain makes a copy, since the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        BudengInfo budeng = new BudengInfo();
        budeng.data0005 = "0102";
        budeng.data0015 = "A1B2";
        ValidateManager validate = new ValidateManager(RuntimeEnvironment.getApplication(), handler);
        validate.requestXfBudeng("u1", "imei", budeng, "12345678", CARD_NO);
        requests.settle();
        validate.requestXfConfirm("u1", "imei", budeng, "12345678", CARD_NO);
        requests.settle();
        BoardChargeManager board = new BoardChargeManager(RuntimeEnvironment.getApplication(), handler);
        board.submitCardAuth("u1", "imei", card("A1B2"), "12345678", "order1", "login");
        requests.settle();
        board.submitOrderResult("u1", "imei", card("A1B2"), "9000", "order1", "login");
        requests.settle();
        board.reportOrderStatus("u1", "imei", card("A1B2"), "order1", "01");
        requests.settle();
        board.submitOrderResult("u1", "imei", card(null), "9000", "order1", "login");
        requests.settle();

        // There is one message per request, in request order, because each settle() finishes a
        // request before the next one starts.
        assertEquals(6, got.size());
        assertEquals(9, got.get(0).what);
        // ValidateManager's first reply is what 9 with an APDU whose data ends in A1B2, the
        // data0015 that was given.
        assertEquals("00D6950002A1B2", got.get(0).getData().getString("apdu"));
        assertEquals(11, got.get(1).what);
        // submitCardAuth's reply arrives as what 5 with prepare_apdu. The 9 and 11 after it show
        // that BoardChargeManager uses the same codes as ValidateManager.
        assertEquals(5, got.get(2).what);
        assertEquals("0084000004", got.get(2).getData().getString("prepare_apdu"));
        assertEquals(9, got.get(3).what);
        assertEquals(11, got.get(4).what);
        // error holds the 01 that was passed as the status to reportOrderStatus.
        assertEquals("01", got.get(4).getData().getString("error"));
        assertEquals(10, got.get(5).what);
        // With card data missing, the reply is what 10 with the text in obj, not in the Bundle.
        assertEquals("缺少卡片数据", got.get(5).obj);
    }

    @Test
    public void writeResultAndErrorsReachTheCallback() {
        ValidateActivity activity = open();
        TextView message = activity.findViewById(R.id.messageTv);
        BoardChargeManager board = new BoardChargeManager(activity,
                new ValidateHandler(activity, CardIsoDep.tag(), activity.getResources(), activity));
        board.reportOrderStatus("u1", "imei", card("A1B2"), "order1", "00");
        requests.settle();
        // Type 2704 comes from the reply handling, not from the 2602 in the intent; confirmData is
        // the 00 status.
        assertEquals("写卡结果(2704): 00", message.getText().toString());
        board.reportOrderStatus("u1", "imei", card(null), "order1", "00");
        requests.settle();
        // card(null) reaches onError with an empty apdu, leaving only the prefix.
        assertEquals("写卡失败: ", message.getText().toString());
    }
}
