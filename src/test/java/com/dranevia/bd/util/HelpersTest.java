/*
 * Checks the app's small helpers under Robolectric, which supplies an application Context, an
 * Activity and a captured log without a device: per-style preferences, money and hex formatting,
 * UTF-8 form encoding, dialogs and logging. Each test builds everything it reads.
 */
package com.dranevia.bd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.app.core.CoreHost;
import com.app.log.Logger;
import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.ui.dialog.DialogFactory;
import com.dranevia.bd.net.FormEncoder;
import java.util.Collections;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void prefsKeepEachStyleAndGiveItsDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Key k plus the style gives each case its own entry; every value is read back in the
        // style it was written with and must come back unchanged.
        String[][] cases = {{"7", "1"}, {"text", "2"}, {"true", "3"}, {"1.5", "5"}, {"9", "6"}, {"false", "7"}};
        for (String[] c : cases) {
            int style = Integer.parseInt(c[1]);
            PrefsUtil.putValue(context, "k" + style, c[0], style);
            assertEquals(c[0], PrefsUtil.getValue(context, "k" + style, style));
        }
        // The key none is never written, so these are the defaults each style returns as text.
        assertEquals("0", PrefsUtil.getValue(context, "none", PrefsUtil.INT_STYLE));
        assertEquals("", PrefsUtil.getValue(context, "none", PrefsUtil.STRING_STYLE));
        assertEquals("false", PrefsUtil.getValue(context, "none", PrefsUtil.BOOLEAN_STYLE));
        assertEquals("true", PrefsUtil.getValue(context, "none", PrefsUtil.BOOLEAN_STYLE_TRUE));
    }

    @Test
    public void moneyHasTwoDecimalsRoundedHalfUp() {
        assertEquals("12.50", MoneyFormat.formatMoney(12.5));
        // 3.456 gives 3.46, not 3.45: the third decimal rounds rather than being cut off.
        assertEquals("3.46", MoneyFormat.formatMoney(3.456));
        assertEquals("1.01", MoneyFormat.formatMoney(1.005)); // 1.005 is stored a little below it
        assertEquals("100.00", MoneyFormat.formatMoney(100));
    }

    @Test
    public void hexRoundTripAndBadInput() {
        assertEquals("0aff", HexUtil.toHex(new byte[] {0x0a, (byte) 0xff}));
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, HexUtil.fromHex("0AFF"));
        // Three digits cannot fill whole bytes, so fromHex returns null rather than throwing.
        assertNull(HexUtil.fromHex("abc"));
        assertNull(HexUtil.fromHex(""));
        assertEquals("", HexUtil.toHex(null));
    }

    @Test
    public void formEncoderBuildsAUtf8Form() throws Exception {
        // Each character becomes three UTF-8 bytes written as %XX, and the space becomes +, as in
        // application/x-www-form-urlencoded.
        assertEquals("name=%E5%BC%A0+%E4%B8%89",
                EntityUtils.toString(FormEncoder.buildEntity(Collections.singletonMap("name", "张 三"), null)));
    }

    @Test
    public void dialogsShowTheirTextAndOnlyTheButtonsWithListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog loading = DialogFactory.create(activity, R.string.loading_notice);
        // The expected text must match the loading_notice string resource, so editing that
        // resource breaks this test.
        assertEquals("正在加载,请稍候…", ((TextView) loading.findViewById(R.id.msgTV)).getText().toString());
        assertFalse(shadowOf(loading).isCancelable());

        // A one-element array lets the lambda record the click, because captured locals must be
        // effectively final.
        boolean[] clicked = {false};
        Dialog notice = DialogFactory.create(activity, "msg", "OK", "NO", v -> clicked[0] = true, null);
        assertEquals("msg", ((TextView) notice.findViewById(R.id.msgText)).getText().toString());
        assertEquals("OK", ((TextView) notice.findViewById(R.id.confirmBtn)).getText().toString());
        // Only the confirm listener is given; because the other listener is null, the cancel
        // button is GONE.
        assertEquals(View.GONE, notice.findViewById(R.id.cancelBtn).getVisibility());
        notice.findViewById(R.id.confirmBtn).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void logsReachTheLog() {
        Logger.error("card %s", "3104");
        Logger.info("start");
        LogUtil.logError("Order", "query");
        // Robolectric clears ShadowLog between tests, so index 0 is this test's error call with %s
        // already filled in, and index 1 is the info call after it.
        assertEquals("card 3104", ShadowLog.getLogsForTag(CoreHost.TAG).get(0).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag(CoreHost.TAG).get(1).type);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Order").get(0).type);
    }
}
