/*
 * Callback contract for sending an order error, result, detailed result or notice to the UI.
 */
package com.dranevia.bd.cardbag.model.budeng;

public interface OrderCallback {
	void showError(String string);
	
	void showResult(String status, String message);
	
	void showDetail(String status, String message, String detail);
	
	void showNotice(String status, String message);
}
