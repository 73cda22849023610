/*
 * Immutable card transaction record whose amount, date and time are strings ready to show.
 * RecordLoader fills it and leaves the sign empty for transaction types other than top-up or
 * spending.
 */
package com.dranevia.bd.cardbag.info;

/**
 * One transaction record of the card. sign: "+" 充值, "-" 消费.
 */
public class RecordItem {
	private final String sign;
	private final String amount;
	private final String date;
	private final String time;

	public RecordItem(String sign, String amount, String date, String time) {
		this.sign = sign;
		this.amount = amount;
		this.date = date;
		this.time = time;
	}

	public String getSign() {
		return sign;
	}

	public String getAmount() {
		return amount;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
