package com.lorsalin.takingtaxi.netty;

import android.app.Activity;

import com.lorsalin.takingtaxi.utils.MyTrustManager;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The TLS context of the socket client; it trusts the backend's certificate through
 * MyTrustManager.
 */
public class SslContextFactory {
    public static SSLContext getClientContext(Activity activity) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new MyTrustManager()}, null);
        return context;
    }
}
