/*
 * Global mutable state kept in static fields: connection and reading flags, the current card
 * session and card details, hex command strings, keys, the last error code and message, and an
 * anchored password pattern that must match the whole string.
 */
package com.dranevia.bd.config;

import com.dranevia.bd.cardbag.info.CardBagSession;

public final class AppState {

	public static boolean connected = false;
	public static boolean reading = false;
	public static boolean verbose = false;

	public static CardBagSession cardBag;

    /**
     * Held as hex text: 32 hex characters stand for 16 bytes.
     */
    public static String selectCommand = "315041592E5359532E44444630311301";
    public static String initCommand = "D15600010101317100000000B0008B01";
	public static String cardNumber = "";
	public static String cardName = "";
	public static String cardType = "";
	public static String cardExpiry = "";
    public static String readCommand = "D1560001010001600000000100000000";
    public static final String NONE = null;
    public static String transKey = "00000000000000000000000000000000";
    public static String macKey = "00000000000000000000000000000000";
    public static String keyThree = "0000000000000001";
	
	/**
	 * These fields are plain statics with no locking, so the language gives no guarantee that a
	 * write on one thread is visible on another.
	 */
	public static int errorCode=0;
    public static String message = "";
    
//    大小字母 数字，6-12位限制
    public static String passwordPattern = "^[A-Za-z0-9]{6,12}$";

}
