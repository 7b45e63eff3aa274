/*
 * Builds one OkHttp client and opens WebSocket connections with it. connect first runs
 * initWebSocket, which on the first call builds the client with a TLS socket factory made around a
 * MyTrustManager instance and a hostname verifier that delegates to the platform default. On every
 * call it builds a request for the given url and cancels the client's pending and running calls.
 * Only then does connect open the socket with a listener wrapping the caller's actions.
 */
package com.lorsalin.takingtaxi.websocket

import android.content.Context
import com.lorsalin.takingtaxi.utils.MyTrustManager
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

class WebSocketCreator {
    private var mOkHttpClient: OkHttpClient? = null
    private var mRequest: Request? = null
    private var webSocket: WebSocket? = null
    private var mMyTrustManager: MyTrustManager? = null

    /**
     * 初始化

     * @param context context
     * @param url     url
     */

    fun initWebSocket(context: Context, url: String) {
        if (null == mOkHttpClient) {
            // Must run before the builder below, because createSSLSocketFactory is what assigns
            // mMyTrustManager, which the builder reads.
            val socketFactory: SSLSocketFactory = createSSLSocketFactory()
            mOkHttpClient = OkHttpClient.Builder()
                    .sslSocketFactory(socketFactory, mMyTrustManager)
                    .hostnameVerifier(DefaultingHostnameVerifier())
                    .build()
        }

        mRequest = Request.Builder()
                .url(url)
                .build()
        // Runs on every call, so calls already queued or running on this client are cancelled
        // before connect opens the next socket.
        mOkHttpClient?.dispatcher()?.cancelAll()
    }

    fun connect(context: Context, url: String, onOpenAction: Action1<WebSocket>, onFailureAction: Action1<Throwable>,
                onMessage: Action1<String>, onClosedAction: Action2<Int, String>): WebSocket {

        initWebSocket(context, url)
        val listener = MyWebSocketListener(onOpenAction, onFailureAction, onMessage, onClosedAction)
        // newWebSocket returns at once; the listener's actions fire later on OkHttp's threads as
        // the handshake and frames arrive.
        webSocket = mOkHttpClient?.newWebSocket(mRequest, listener)
        return webSocket!!
    }

    private fun createSSLSocketFactory(): SSLSocketFactory {
        var ssfFactory: SSLSocketFactory? = null
        try {
            mMyTrustManager = MyTrustManager()
            val sc: SSLContext = SSLContext.getInstance("TLS")
            // The same trust manager instance is later handed to OkHttp's builder alongside this
            // factory.
            sc.init(null, arrayOf<TrustManager>(mMyTrustManager!!), SecureRandom())
            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ssfFactory!!
    }

    /**
     * Verifies host names with the platform's default verifier.
     */
    private inner class DefaultingHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}
