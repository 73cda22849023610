/*
 * Checks RecordLoader and NfcTagHelper against a CardIsoDep card described in JSON. A full read
 * fills AppState and the record list, while refusing or non-IsoDep tags give null. Raw APDUs go
 * out in order, and RecordActivity lists the records of the last read. setUp inserts the card
 * before each test, and tests that need records read the card again, because the list is static.
 */
package com.dranevia.bd.cardbag.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import card.CardIsoDep;
import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.info.RecordItem;
import com.dranevia.bd.cardbag.ui.RecordActivity;
import com.dranevia.bd.cardbag.ui.apdu.ApduResponse;
import com.dranevia.bd.cardbag.ui.payment.NfcTagHelper;
import com.dranevia.bd.config.AppState;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordLoaderTest {
    /**
     * Amounts and balance are in cents. Record types 02, 06 and 09 map to +, - and -, and 03 falls
     * through with no sign.
     */
    private static final String CARD = "{\"aid\":\"" + AppState.readCommand + "\",\"number\":\"31040000000012345678\","
            + "\"type\":\"02\",\"expiry\":\"20301231\",\"balance\":2350,\"records\":["
            + "{\"type\":\"02\",\"amount\":5000,\"date\":\"20161201\",\"time\":\"083015\"},"
            + "{\"type\":\"06\",\"amount\":200,\"date\":\"20161202\",\"time\":\"181000\"},"
            + "{\"type\":\"09\",\"amount\":150,\"date\":\"20161203\",\"time\":\"073005\"},"
            + "{\"type\":\"03\",\"amount\":1,\"date\":\"20161204\",\"time\":\"235959\"}]}";
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Before
    public void setUp() throws Exception {
        CardIsoDep.insert(CARD);
    }

    @Test
    public void readsTheCardsNumberBalanceAndRecords() {
        String text = NfcTagHelper.readTagData(CardIsoDep.tag(), resources);
        assertTrue(text, text.startsWith("<br/><b>卡号: 31040000000012345678</b>"));
        assertTrue(text, text.contains("余额: 23.50元"));
        assertEquals("31040000000012345678", AppState.cardNumber);
        assertEquals("02", AppState.cardType);
        assertEquals("20301231", AppState.cardExpiry);

        // 5000 cents gives 50.00 and 150 gives 1.50. The empty sign of type 03 leaves a leading
        // space.
        String[] expected = {"+ 50.00 2016-12-01 08:30:15", "- 2.00 2016-12-02 18:10:00", "- 1.50 2016-12-03 07:30:05",
            " 0.01 2016-12-04 23:59:59"};
        assertEquals(expected.length, RecordLoader.loadRecords().size());
        for (int i = 0; i < expected.length; i++) {
            RecordItem item = (RecordItem) RecordLoader.loadRecords().get(i);
            assertEquals(expected[i], item.getSign() + " " + item.getAmount() + " " + item.getDate() + " " + item.getTime());
        }
    }

    @Test
    public void aCardThatRefusesOrIsNoIsoDepGivesNoText() throws Exception {
        // A good read comes first, so the empty list after the failing read below shows that
        // readCard drops the old records.
        NfcTagHelper.readTagData(CardIsoDep.tag(), resources);
        // A different application id in the card makes the select fail.
        CardIsoDep.insert(CARD.replace(AppState.readCommand, "A0000000031010"));
        assertNull(NfcTagHelper.readTagData(CardIsoDep.tag(), resources));
        assertTrue(RecordLoader.loadRecords().isEmpty());

        // A tag with only NFC-A has no IsoDep, so readTagData returns null before any APDU is
        // sent.
        Tag nfcA = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 0L);
        assertNull(NfcTagHelper.readTagData(nfcA, resources));
    }

    @Test
    public void apdusGoOutInOrderAndTheLastResponseComesBack() {
        NfcTagHelper.initReader(CardIsoDep.tag());
        NfcTagHelper.connect();
        ApduResponse response = NfcTagHelper.transceive(resources, new String[] {"0084000004", "00B2011C17", "805C000204"});
        // SENT logs commands in lower case, in the order they were sent.
        assertEquals(Arrays.asList("0084000004", "00b2011c17", "805c000204"), CardIsoDep.SENT);
        // Only the last reply comes back: 0000092e is 2350 as four big-endian bytes, followed by
        // status 9000.
        assertEquals("0000092e9000", response.toString());
        // An empty command list gives null, not an error reply.
        assertNull(NfcTagHelper.transceive(resources, new String[0]));
        NfcTagHelper.close();
        // After close the reader answers 6f00 without reaching the card.
        assertEquals("6f00", NfcTagHelper.transceive(resources, new String[] {"805C000204"}).toString());

        NfcTagHelper.connect();
        CardIsoDep.SENT.clear();
        NfcTagHelper.reader.readData(1);
        NfcTagHelper.reader.readData(2);
        // readData(n) puts n into the fourth command byte: 1 gives 00b0850100 and 2 gives
        // 00b0850200.
        assertEquals(Arrays.asList("00b0850100", "00b0850200"), CardIsoDep.SENT);
    }

    @Test
    public void recordScreenListsTheCardReadLast() {
        NfcTagHelper.readTagData(CardIsoDep.tag(), resources);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_record);
        // Four rows, one per record of the read above; type 03 still gets a row.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // A + sign shows as 充值 and a - sign as 消费.
        assertEquals("充值", ((TextView) first.findViewById(R.id.type)).getText().toString());
        assertEquals("50.00", ((TextView) first.findViewById(R.id.amount)).getText().toString());
        assertEquals("2016-12-01 08:30:15", ((TextView) first.findViewById(R.id.data_time)).getText().toString());
        // Passing the first row back as convertView checks that a reused row is filled in again.
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("消费", ((TextView) second.findViewById(R.id.type)).getText().toString());
        activity.findViewById(R.id.navigationTv).performClick();
        assertTrue(activity.isFinishing());
    }
}
