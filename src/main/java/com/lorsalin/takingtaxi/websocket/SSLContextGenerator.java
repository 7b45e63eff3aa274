package com.lorsalin.takingtaxi.websocket;

import android.content.Context;

import com.lorsalin.takingtaxi.netty.SslContextFactory;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * The TLS context of the MINA client, the same as the netty client's.
 */
public class SSLContextGenerator {
    public SSLContext getSSLContext(Context context) throws GeneralSecurityException {
        return SslContextFactory.getClientContext(null);
    }
}
