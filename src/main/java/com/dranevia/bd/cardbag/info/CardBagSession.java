/*
 * Holds one order's number, amount, date and pay channel as strings fixed at construction. It has
 * getters only, so a shared instance cannot be changed.
 */
package com.dranevia.bd.cardbag.info;

/**
 * The order that PayResultActivity shows when it is opened without extras (AppState.cardBag).
 */
public class CardBagSession {
	private final String orderNumber;
	private final String amount;
	private final String orderDate;
	private final String payChannel;

	public CardBagSession(String orderNumber, String amount, String orderDate, String payChannel) {
		this.orderNumber = orderNumber;
		this.amount = amount;
		this.orderDate = orderDate;
		this.payChannel = payChannel;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getAmount() {
		return amount;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getPayChannel() {
		return payChannel;
	}
}
