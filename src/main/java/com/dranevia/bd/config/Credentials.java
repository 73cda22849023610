/*
 * Holds the current username and password as mutable statics, both empty at start.
 */
package com.dranevia.bd.config;

public final class Credentials {
	
	 public static String username = "";
	 public static String password = "";
}
