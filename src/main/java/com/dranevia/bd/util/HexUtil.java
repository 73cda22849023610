/*
 * Converts between byte arrays and hex strings, using two lowercase hex digits per byte.
 */
package com.dranevia.bd.util;

public class HexUtil {
	/**
	 * Returns hex string From bytearray
	 */
	public static String toHex(byte[] buff) {
		if (buff == null)
			return "";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0, c = buff.length; i < c; i++) {
			// Values below 16 get a leading zero, so {0x0A, (byte) 0xFF} gives "0aff".
			if ((buff[i] & 0xFF) < 16)
				buffer.append('0');
			buffer.append(Integer.toHexString(buff[i] & 0xFF));
		}
		return buffer.toString();
	}

	/**
	 * Gives a Bytearray from hex string
	 */
	public static byte[] fromHex(String hexstring) {
		// Null, empty or odd-length input returns null, and a non-hex pair such as "zz" throws
		// NumberFormatException.
		if (hexstring == null || hexstring.length() == 0
				|| hexstring.length() % 2 != 0)
			return null;
		byte[] buff = new byte[hexstring.length() / 2];
		for (int i = 0, c = 0; i < hexstring.length() - 1; i += 2, c++)
			buff[c] = (byte) Integer.parseInt(
					hexstring.substring(i, i + 2), 16);
		return buff;
	}
}
