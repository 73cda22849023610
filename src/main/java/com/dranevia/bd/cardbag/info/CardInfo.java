/*
 * Mutable holder for one order's number, amount, date, pay channel, status and credentials, all
 * strings filled one by one through setters. Nothing is checked, so any field that was never set
 * stays null and its getter returns null. A caller must set every field it later reads.
 */
package com.dranevia.bd.cardbag.info;

/**
 * One order of the order list (see OrderHandler.parseOrders).
 */
public class CardInfo {
	private String orderNumber;
	private String amount;
	private String orderDate;
	private String payChannel;
	private String status;
	private String credentials;

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}
}
