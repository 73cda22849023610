/*
 * An X509TrustManager that hands every client check, server check and issuer query to the
 * platform's default trust manager. The constructor asks TrustManagerFactory for the default
 * algorithm and initialises it with a null KeyStore, so the system's trusted certificates apply.
 * It keeps the first X509TrustManager it gets and throws KeyStoreException when there is none.
 * SystemTrustSocketFactory builds it and installs it in its TLS context.
 */
package com.dranevia.bd.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager {
	 
	final SystemTrustSocketFactory factory;

	// 使用系统默认的证书校验
	private final X509TrustManager systemTrustManager;
 
	SystemTrustManager(SystemTrustSocketFactory factory)
			throws NoSuchAlgorithmException, KeyStoreException {
		super();
		this.factory = factory;
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		this.systemTrustManager = found;
	}
 
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemTrustManager.checkClientTrusted(chain, authType);
	}
 
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A chain the system store rejects throws CertificateException, which fails the TLS
		// handshake.
		systemTrustManager.checkServerTrusted(chain, authType);
	}
 
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager.getAcceptedIssuers();
	}
	 
}
