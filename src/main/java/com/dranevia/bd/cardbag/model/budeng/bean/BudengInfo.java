/*
 * Three public string fields with no checks, filled by callers and sent with ValidateManager's
 * requests.
 */
package com.dranevia.bd.cardbag.model.budeng.bean;

/**
 * The card data sent with the card-write requests of ValidateManager.
 */
public class BudengInfo {
	public String data0005;
	public String data0015;
	public String data001A;
}
