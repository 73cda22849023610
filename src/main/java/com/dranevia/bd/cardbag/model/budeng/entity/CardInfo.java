/*
 * Public strings for two card files and the card number. A null file makes BoardChargeManager
 * report missing card data.
 */
package com.dranevia.bd.cardbag.model.budeng.entity;

/**
 * The card data sent with the card-write requests of BoardChargeManager.
 */
public class CardInfo {
	public String data0005;
	public String data0015;
	public String cardPan;
}
