/*
 * STAND-IN, not part of the app: the NFC card (a device). A Robolectric shadow of IsoDep that
 * answers the APDUs the app sends from the card it is given: SELECT of its application, READ
 * BINARY of file 0015 (type, card number, expiry), GET BALANCE, GET CHALLENGE, READ RECORD of the
 * transaction log (SFI 0x18, 23 bytes each), UPDATE BINARY; 6A82/6A83 for a file or record it
 * lacks and 6D00 for any other instruction. Registered for IsoDep in
 * src/test/resources/robolectric.properties, for the start and the tests alike.
 *
 * A card is JSON: {"aid", "number" (up to 20 digits), "type", "expiry" (yyyyMMdd),
 * "balance" (fen), "records": [{"type" (02 充值, 06 消费), "amount" (fen), "date", "time" (HHmmss)}]}.
 *
 * It extends ShadowBasicTagTechnology: IsoDep's connect/close/isConnected are bridge methods into
 * BasicTagTechnology, which Robolectric dispatches to that class's shadow.
 */
package card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.dranevia.bd.util.HexUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(IsoDep.class)
public class CardIsoDep extends ShadowBasicTagTechnology {
	/** Every APDU the card received, in hex, oldest first. */
	public static final List<String> SENT = new ArrayList<>();

	/**
	 * All card state is static, so every IsoDep reaches the one card last put in by insert,
	 * whatever Tag it was made from; the real IsoDep talks only to the tag it was obtained for.
	 */
	private static String aid = "";
	private static byte[] uid = new byte[4];
	private static int balance;
	private static final Map<Integer, byte[]> FILES = new HashMap<>();
	private static final List<byte[]> RECORDS = new ArrayList<>();

	private boolean connected;

	/** Puts the card described by the JSON in the reader. */
	public static void insert(String json) throws JSONException {
		JSONObject card = new JSONObject(json);
		aid = card.optString("aid");
		balance = card.optInt("balance");
		String number = pad(card.optString("number"), 20);
		uid = HexUtil.fromHex(number.substring(12));
		FILES.clear();
		FILES.put(0x15, HexUtil.fromHex(pad("", 16) + pad(card.optString("type", "01"), 2) + "01" + number
				+ pad("", 8) + pad(card.optString("expiry"), 8) + "0000"));
		RECORDS.clear();
		JSONArray records = card.optJSONArray("records");
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			RECORDS.add(HexUtil.fromHex(String.format("%04x000000%08x%s000000000000%s%s", i + 1,
					r.optInt("amount"), pad(r.optString("type"), 2), pad(r.optString("date"), 8),
					pad(r.optString("time"), 6))));
		}
		SENT.clear();
	}

	/** A tag of the card in the reader, as NFC dispatch hands it to the app. */
	public static Tag tag() {
		return Tag.createMockTag(uid, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
	}

	@Implementation
	@Override
	protected void connect() {
		// connect only sets a flag and never fails, whereas the real connect can throw IOException
		// when the tag is lost.
		connected = true;
	}

	@Implementation
	@Override
	protected boolean isConnected() {
		return connected;
	}

	@Implementation
	@Override
	protected void close() {
		connected = false;
	}

	@Implementation
	protected byte[] transceive(byte[] apdu) throws IOException {
		// Before connect this stub throws IOException, where the real IsoDep throws
		// IllegalStateException.
		if (!connected || apdu == null || apdu.length < 4) {
			throw new IOException("Transceive failed");
		}
		SENT.add(HexUtil.toHex(apdu));
		int p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff;
		int le = apdu.length > 4 ? apdu[4] & 0xff : 0;
		switch (apdu[1] & 0xff) {
		case 0xA4: // SELECT
			String selected = HexUtil.toHex(Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + le)));
			return selected.equalsIgnoreCase(aid) ? ok(new byte[0]) : sw(0x6A82);
		case 0xB0: { // READ BINARY, P1 = 0x80 | SFI, P2 = offset
			byte[] file = (p1 & 0x80) != 0 ? FILES.get(p1 & 0x1f) : null;
			if (file == null || p2 > file.length) {
				return sw(0x6A82);
			}
			return ok(Arrays.copyOfRange(file, p2, le == 0 ? file.length : Math.min(file.length, p2 + le)));
		}
		case 0xD6: { // UPDATE BINARY
			byte[] file = FILES.get(p1 & 0x1f);
			if ((p1 & 0x80) == 0 || file == null || apdu.length < 5 + le) {
				return sw(0x6A82);
			}
			file = Arrays.copyOf(file, Math.max(file.length, p2 + le));
			System.arraycopy(apdu, 5, file, p2, le);
			FILES.put(p1 & 0x1f, file);
			return sw(0x9000);
		}
		case 0x5C: // GET BALANCE
			return ok(new byte[] { (byte) (balance >> 24), (byte) (balance >> 16), (byte) (balance >> 8), (byte) balance });
		case 0x84: { // GET CHALLENGE
			byte[] random = new byte[le == 0 ? 8 : le];
			new SecureRandom().nextBytes(random);
			return ok(random);
		}
		case 0xB2: // READ RECORD, P2 = SFI << 3 | 4
			return p2 >> 3 == 0x18 && p1 >= 1 && p1 <= RECORDS.size() ? ok(RECORDS.get(p1 - 1)) : sw(0x6A83);
		default:
			return sw(0x6D00);
		}
	}

	private static byte[] ok(byte[] data) {
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) 0x90;
		return out;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static String pad(String digits, int length) {
		StringBuilder sb = new StringBuilder(digits);
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.substring(sb.length() - length);
	}
}
