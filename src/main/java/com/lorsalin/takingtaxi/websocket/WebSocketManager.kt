/*
 * Holds the callbacks and current socket for one context. start connects to Constants.HOST only
 * when NetWorkHelper reports a connection, reusing one WebSocketCreator and passing the four
 * action fields, which only log by default and can be replaced before start. send serializes a
 * value with GsonHelper and sends the JSON text, doing nothing until a socket is stored.
 */
package com.lorsalin.takingtaxi.websocket

import android.content.Context
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.NetWorkHelper
import okhttp3.WebSocket

class WebSocketManager(val mContext: Context) {
    var webSocket : WebSocket? = null
    var webSocketCreator : WebSocketCreator? = null

    var onOpen : Action1<WebSocket> = Action1<WebSocket> {Logger.d("网络连接open")}
    var onFault : Action1<Throwable> = Action1<Throwable> {Logger.d("网络连接onFault\n${it.message}")}
    var onClose : Action2<Int, String> = Action2<Int, String> { t1, t2 ->Logger.d("网络连接onClose")}
    var onMessage : Action1<String> = Action1<String> {Logger.d("网络连接onMessage")}

    fun start() {
        if (NetWorkHelper.isNetworkConnected(mContext)) {
            if (webSocketCreator == null) {
                webSocketCreator = WebSocketCreator()
            }
            // Each call replaces the stored socket with a new one.
            webSocket = webSocketCreator?.connect(mContext, Constants.HOST, onOpen, onFault, onMessage, onClose)
        }
    }

    private fun <T> send(t: T) {
        val json: String = GsonHelper.toJson(t)
        if (null != webSocket) {
            webSocket?.send(json)!!
        }
    }
}
