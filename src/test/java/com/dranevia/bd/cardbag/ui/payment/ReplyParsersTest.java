/*
 * Feeds canned JSON replies, or a failure, straight into the reply callbacks of the payment
 * managers and records which handler messages each one posts. No network is used: each parser's
 * onSuccess or onFailure is called with a request tag, and the main looper is idled. The posted
 * messages are then reduced to a "what" or "what:obj" string. The tables fix, for each tag, the
 * success and refusal message numbers, the text sent when a reply won't parse, and which tags post
 * nothing.
 */
package com.dranevia.bd.cardbag.ui.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.dranevia.bd.config.AppState;
import com.dranevia.bd.net.RequestCallback;
import com.dranevia.bd.util.HexUtil;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {
    private static final String OK = "{\"result\":\"00\"}";
    private static final String REFUSED = "{\"result\":\"09\",\"description\":\"refused\"}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> got = new ArrayList<>();
    /**
     * Message.obtain copies each message, because the looper recycles the original after
     * handleMessage returns, which would clear its what, obj and data.
     */
    private final Handler handler = new Handler(getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(Message.obtain(msg));
        }
    };

    /** The messages a reply gives, as "what" or "what:obj". */
    private String reply(RequestCallback parser, String tag, String json) {
        // got is cleared first so that the result holds only this reply's messages; a null json
        // stands for a failed request and calls onFailure with the text down.
        got.clear();
        if (json == null) parser.onFailure("down", tag); else parser.onSuccess(json, tag);
        shadowOf(getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        // For example, what 61 with obj refused becomes 61:refused, two messages are joined by a
        // comma, and a message without obj gives just its number.
        for (Message m : got) sb.append(sb.length() == 0 ? "" : ",").append(m.what).append(m.obj == null ? "" : ":" + m.obj);
        return sb.toString();
    }

    private static String signedApdu(String apdu, String key) throws Exception {
        // APDUMAC is the hex MD5 of the APDU followed by the key, so a reply signed with
        // AppState.transKey passes the parser's check.
        String mac = HexUtil.toHex(MessageDigest.getInstance("MD5").digest((apdu + key).getBytes()));
        return "{\"result\":\"00\",\"APDU\":\"" + apdu + "\",\"APDUMAC\":\"" + mac + "\"}";
    }

    @Test
    public void rechargeClientRoutesEveryTagAndChecksTheApduMac() throws Exception {
        QcRechargeClient client = new QcRechargeClient(context, handler);
        // Each row is tag, reply and expected messages. Unparsable text such as <html> or an empty
        // string falls back to a fixed text. A3 signed with a key other than AppState.transKey
        // fails its MAC check. A00 is handled like A5, and A13 posts nothing.
        String[][] cases = {
            {"A0", OK, "60"}, {"A0", REFUSED, "61:refused"}, {"A0", "<html>", "61:创建订单失败!"},
            {"A1", OK, "90"}, {"A1", REFUSED, "91:refused"},
            {"A2", OK, "92"}, {"A2", "{\"result\":\"02\"}", "53"}, {"A2", "{\"result\":\"01\"}", "51"},
            {"A2", REFUSED, "93:refused"},
            {"A3", signedApdu("0084000004", AppState.transKey), "94"}, {"A3", signedApdu("0084000004", "other"), "95:充值失败!"},
            {"A4", signedApdu("805000", AppState.transKey), "101"}, {"A4", REFUSED, "102:refused"},
            {"A5", signedApdu("805200", AppState.transKey), "103"}, {"A00", signedApdu("805200", AppState.transKey), "103"},
            {"A6", OK, "105:"}, {"A6", REFUSED, "106:refused"},
            {"A11", signedApdu("0084000004", AppState.transKey), "114"}, {"A11", REFUSED, "115:refused"},
            {"A7", OK, "107"}, {"A7", REFUSED, "108:refused"}, {"A7", "", "108:退款失败!"},
            {"A8", "{\"result\":\"00\",\"data_count\":\"1\",\"data\":[{\"order_num\":\"1\"}]}", "80"},
            {"A8", REFUSED, "81:refused"},
            {"A9", OK, "50"}, {"A9", "{\"result\":\"02\"}", "52"}, {"A9", "{\"result\":\"03\"}", "53"},
            {"A9", "{\"result\":\"04\",\"description\":\"d\"}", "56:d"}, {"A9", REFUSED, "51:refused"},
            {"A12", OK, "54"}, {"A12", REFUSED, "55:refused"}, {"A13", OK, ""},
            {"A0", null, "61:down"}, {"A1", null, "91:down"}, {"A2", null, "93:down"}, {"A3", null, "95:down"},
            {"A4", null, "102:down"}, {"A5", null, "104:down"}, {"A00", null, "104:down"}, {"A6", null, "1061:down"}, {"A11", null, "115:down"},
            {"A7", null, "108:down"}, {"A8", null, "81:down"}, {"A9", null, "51:down"}, {"A12", null, "55:down"},
        };
        // The assertion message names the tag and reply, so a failing row can be found.
        for (String[] c : cases) assertEquals(c[0] + " " + c[1], c[2], reply(client, c[0], c[1]));
        // An A8 success passes the page in the message's Bundle: data_count as a string and data
        // as the raw JSON array text.
        reply(client, "A8", "{\"result\":\"00\",\"data_count\":\"1\",\"data\":[{\"order_num\":\"1\"}]}");
        assertEquals("1", got.get(0).getData().getString("data_count"));
        assertEquals("[{\"order_num\":\"1\"}]", got.get(0).getData().getString("data"));
    }

    @Test
    public void invoiceAndLoginReplies() {
        GetInvoiceManager invoice = new GetInvoiceManager(context, handler);
        // GetInvoiceManager posts a bare 60 or 61 with no obj for every kind of failure, and
        // ignores tag A13.
        assertEquals("60", reply(invoice, "A01", OK));
        assertEquals("61", reply(invoice, "A01", REFUSED));
        assertEquals("61", reply(invoice, "A01", "<html>"));
        assertEquals("61", reply(invoice, "A01", null));
        assertEquals("", reply(invoice, "A13", OK));

        // transKey is static and the login reply overwrites it, so it is restored in finally.
        String key = AppState.transKey;
        try {
            LoginActivityManager login = new LoginActivityManager(context, handler);
            // A login success, result 00, posts 10 and stores the reply's transKey.
            assertEquals("10", reply(login, "02", "{\"result\":\"00\",\"transKey\":\"K2\"}"));
            assertEquals("K2", AppState.transKey);
            assertEquals("11:refused", reply(login, "02", REFUSED));
            // A reply that doesn't parse posts 11 with a fixed failure text in place of a
            // description.
            assertEquals("11:登录失败", reply(login, "02", "<html>"));
            assertEquals("11:down", reply(login, "02", null));
            assertEquals("", reply(login, "03", OK));
        } finally {
            AppState.transKey = key;
        }
    }

    /**
     * Builds a card-write reply with return_code and result_code plus fixed return_msg, err_code
     * and err_code_des values, so a test can tell which text the parser forwarded; extra adds
     * fields before the closing brace.
     */
    private static String cardReply(String returnCode, String resultCode, String extra) {
        return "{\"return_code\":\"" + returnCode + "\",\"return_msg\":\"rmsg\",\"result_code\":\"" + resultCode
                + "\",\"err_code\":\"E1\",\"err_code_des\":\"des\"" + extra + "}";
    }

    @Test
    public void cardWriteRepliesOfValidateManager() throws Exception {
        ValidateManager manager = new ValidateManager(context, handler);
        // An A95 success posts 9 with the apdu in the Bundle; a FAIL result_code forwards
        // err_code_des, while a FAIL return_code forwards return_msg.
        assertEquals("9", reply(manager, "A95", cardReply("SUCCESS", "SUCCESS", ",\"apdu\":\"00D6\"")));
        assertEquals("00D6", got.get(0).getData().getString("apdu"));
        assertEquals("10:des", reply(manager, "A95", cardReply("SUCCESS", "FAIL", "")));
        assertEquals("10:rmsg", reply(manager, "A95", cardReply("FAIL", "", "")));
        assertEquals("10:补登失败!", reply(manager, "A95", "<html>"));
        // An A94 success posts 11 and passes errorCode under the key error; a result failure posts
        // 12, but a return_code failure posts 10, as A95 does.
        assertEquals("11", reply(manager, "A94", cardReply("SUCCESS", "SUCCESS", ",\"errorCode\":\"0000\"")));
        assertEquals("0000", got.get(0).getData().getString("error"));
        assertEquals("12:des", reply(manager, "A94", cardReply("SUCCESS", "FAIL", "")));
        assertEquals("10:rmsg", reply(manager, "A94", cardReply("FAIL", "", "")));
        // A93 checks the sign field: a wrong sign posts 6 with a fixed text even though both codes
        // say SUCCESS.
        assertEquals("6:报文验签失败", reply(manager, "A93", cardReply("SUCCESS", "SUCCESS", ",\"sign\":\"00\"")));
        assertEquals("104:补登失败!", reply(manager, "A93", "<html>"));
        String unsigned = cardReply("SUCCESS", "SUCCESS", ",\"apdu\":\"00D6\"");
        // The valid sign is the hex MD5 of the reply without its sign field, then &, then
        // AppState.macKey; it is sent in upper case and spliced in before the closing brace, which
        // gives 5.
        String sign = HexUtil.toHex(MessageDigest.getInstance("MD5").digest((unsigned + "&" + AppState.macKey).getBytes()));
        assertEquals("5", reply(manager, "A93", unsigned.replace("}", ",\"sign\":\"" + sign.toUpperCase() + "\"}")));
        assertEquals("10:down", reply(manager, "A95", null));
        assertEquals("12:down", reply(manager, "A94", null));

        got.clear();
        // startConsume needs no reply: it posts 4 at once, with a fixed apdu and the card number
        // in its Bundle.
        manager.startConsume("2602", "3104");
        shadowOf(getMainLooper()).idle();
        assertEquals(4, got.get(0).what);
        assertEquals("0084000004", got.get(0).getData().getString("apdu"));
        assertEquals("3104", got.get(0).getData().getString("card_no"));
    }

    @Test
    public void cardWriteRepliesOfBoardChargeManager() {
        BoardChargeManager manager = new BoardChargeManager(context, handler);
        // An A96 success posts 5 and carries prepare_apdu and err_code in the Bundle; its
        // refusals, unparsable replies and failures all post 6.
        assertEquals("5", reply(manager, "A96", cardReply("SUCCESS", "SUCCESS", ",\"apdu\":\"A\",\"prepare_apdu\":\"P\"")));
        assertEquals("P", got.get(0).getData().getString("prepare_apdu"));
        assertEquals("E1", got.get(0).getData().getString("err_code"));
        assertEquals("6:des", reply(manager, "A96", cardReply("SUCCESS", "FAIL", "")));
        assertEquals("6:rmsg", reply(manager, "A96", cardReply("FAIL", "", "")));
        assertEquals("6:\u535f\u5654\u5931\u8d25!", reply(manager, "A96", "<html>"));
        // A97 maps to 9 and 10, A98 maps to 11 and 12 with errorCode under error, and A99 posts
        // nothing.
        assertEquals("9", reply(manager, "A97", cardReply("SUCCESS", "SUCCESS", ",\"apdu\":\"A\"")));
        assertEquals("10:des", reply(manager, "A97", cardReply("SUCCESS", "FAIL", "")));
        assertEquals("11", reply(manager, "A98", cardReply("SUCCESS", "SUCCESS", ",\"errorCode\":\"01\"")));
        assertEquals("01", got.get(0).getData().getString("error"));
        assertEquals("12:rmsg", reply(manager, "A98", cardReply("FAIL", "", "")));
        assertEquals("", reply(manager, "A99", cardReply("SUCCESS", "SUCCESS", "")));
        assertEquals("6:down", reply(manager, "A96", null));
        assertEquals("10:down", reply(manager, "A97", null));
        assertEquals("12:down", reply(manager, "A98", null));

        got.clear();
        // Both requests post without any reply, in call order: the type query carries the type in
        // its Bundle, and the challenge posts 13 with a fixed apdu.
        manager.requestTypeQuery("02");
        manager.requestChallenge("2603", "3104");
        shadowOf(getMainLooper()).idle();
        assertEquals("02", got.get(0).getData().getString("type"));
        assertEquals(13, got.get(1).what);
        assertTrue(got.get(0).what == 7 && "0084000004".equals(got.get(1).getData().getString("apdu")));
    }
}
