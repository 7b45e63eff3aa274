/*
 * Wraps the platform's default X509 trust manager and forwards each certificate check to it, so a
 * chain passes or throws CertificateException exactly as the default manager decides. The
 * constructor builds the delegate once, and all three interface methods read that one field.
 */
package com.lorsalin.takingtaxi.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the server certificates that the platform's trust store holds (on a JVM, the one that
 * javax.net.ssl.trustStore names, such as the backend stand-in's certificate).
 */
public class MyTrustManager implements X509TrustManager {
    private final X509TrustManager platform;

    public MyTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store instead of
            // a caller-supplied one.
            factory.init((KeyStore) null);
            // Takes the first manager the factory returns and casts it, which assumes that the
            // first entry is an X509 one.
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Wraps the checked failure so that the constructor needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
