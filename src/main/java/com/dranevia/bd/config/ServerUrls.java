/*
 * Holds the request base URL, which SignedRequestTask reads on every request, so a change applies
 * to the next request.
 */
package com.dranevia.bd.config;

public final class ServerUrls {
	public static String baseUrl = "http://203.0.113.10:18080/api-web/interfaces/";
}
