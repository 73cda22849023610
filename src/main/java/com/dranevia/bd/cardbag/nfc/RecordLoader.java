/*
 * Reads a contactless wallet card over IsoDep. readCard selects the application named by
 * AppState.readCommand, reads the info file and the balance, and stores card type, number and
 * expiry in AppState. It then fetches up to ten transaction records into a static list and returns
 * an HTML summary built by NfcTagHelper. loadRecords hands that list to callers such as
 * RecordActivity until the next readCard replaces it, so every reader of the list sees the most
 * recent card read.
 */
package com.dranevia.bd.cardbag.nfc;

import android.content.res.Resources;
import android.nfc.tech.IsoDep;

import com.dranevia.bd.cardbag.info.RecordItem;
import com.dranevia.bd.cardbag.ui.apdu.ApduResponse;
import com.dranevia.bd.cardbag.ui.apdu.IsoCardChannel;
import com.dranevia.bd.cardbag.ui.payment.NfcTagHelper;
import com.dranevia.bd.config.AppState;
import com.dranevia.bd.util.HexUtil;
import com.dranevia.bd.util.MoneyFormat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 读取电子钱包: 卡号、余额及交易明细
 */
public final class RecordLoader {
	// 交易明细文件 SFI 0x18, 每条 23 字节, 最多 10 条
	private static final int RECORD_SFI = 0x18;
	private static final int RECORD_LENGTH = 23;
	private static final int MAX_RECORDS = 10;

	/**
	 * Replaced, not cleared, by every readCard, so a list taken earlier from loadRecords keeps its
	 * old records.
	 */
	private static ArrayList records = new ArrayList();

	/**
	 * 读卡, 返回卡片信息文本; 卡片不应答 9000 时返回 null
	 */
	public static String readCard(IsoDep isoDep, Resources resources) {
		// Reset before the select, so a card that refuses leaves an empty list rather than the
		// previous card's records.
		records = new ArrayList();
		IsoCardChannel channel = new IsoCardChannel(isoDep);
		channel.connect();
		try {
			// 选择电子钱包应用
			if (!channel.selectApplet(HexUtil.fromHex(AppState.readCommand)).isSuccess()) {
				return null;
			}
			// 0015 文件: 应用类型(8) 卡号(10-19) 有效期(24-27)
			byte[] info = channel.readCardInfo().getData();
			ApduResponse balance = channel.readBalance(true);
			// Bytes up to offset 27 are read below, so a shorter info file or a failed balance
			// read returns null.
			if (info.length < 28 || !balance.isSuccess()) {
				return null;
			}
			AppState.cardType = HexUtil.toHex(Arrays.copyOfRange(info, 8, 9));
			AppState.cardNumber = HexUtil.toHex(Arrays.copyOfRange(info, 10, 20));
			AppState.cardExpiry = HexUtil.toHex(Arrays.copyOfRange(info, 24, 28));
			// The balance's first four bytes are big-endian cents: 0x0000092E is 2350, shown as
			// 23.50.
			String money = MoneyFormat.formatMoney(toInt(balance.getData(), 0) / 100.0);
			for (int i = 1; i <= MAX_RECORDS; i++) {
				// READ RECORD for record i of SFI 0x18: P2 is 0x18 << 3 | 0x04 = 0xC4, and Le is
				// 23. A reply shorter than 23 bytes ends the loop.
				byte[] record = channel.transceiveApdu(new byte[] { 0x00, (byte) 0xB2, (byte) i,
						(byte) (RECORD_SFI << 3 | 0x04), RECORD_LENGTH }).getData();
				if (record.length < RECORD_LENGTH) {
					break;
				}
				records.add(toRecord(record));
			}
			return NfcTagHelper.buildHtmlMessage("卡号: " + AppState.cardNumber, "余额: " + money + "元",
					"有效期: " + AppState.cardExpiry, "交易记录: " + records.size() + "条");
		} finally {
			// The channel is closed on every path, including the early null returns.
			channel.close();
		}
	}

	public static ApduResponse transceive(IsoCardChannel reader, Resources resources, byte[] apdu) {
		return reader.transceiveApdu(apdu);
	}

	/**
	 * 最近一次读卡的交易明细
	 */
	public static ArrayList loadRecords() {
		return records;
	}

	// 金额(5-8) 交易类型(9): 02 充值, 05/06/09 消费; 日期(16-19) 时间(20-22) 为 BCD
	private static RecordItem toRecord(byte[] record) {
		// Any other type byte, such as 03, leaves the sign empty.
		String sign = "";
		if (record[9] == 0x02) {
			sign = "+";
		} else if (record[9] == 0x05 || record[9] == 0x06 || record[9] == 0x09) {
			sign = "-";
		}
		// The hex of BCD bytes gives the digits. For example, 20 16 12 01 becomes 20161201 and
		// then 2016-12-01, and 08 30 15 becomes 08:30:15.
		String date = HexUtil.toHex(Arrays.copyOfRange(record, 16, 20));
		String time = HexUtil.toHex(Arrays.copyOfRange(record, 20, 23));
		return new RecordItem(sign, MoneyFormat.formatMoney(toInt(record, 5) / 100.0),
				date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6),
				time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4));
	}

	/**
	 * Reads four bytes at offset as a big-endian value. A top byte of 0x80 or more gives a
	 * negative int.
	 */
	private static int toInt(byte[] data, int offset) {
		return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
				| (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
	}
}
