/*
 * Adapts OkHttp's WebSocket callbacks to four caller-supplied actions: open passes the socket,
 * text and binary messages both reach one string action, failures pass the throwable, and closing
 * reports code and reason. A status field starts at -1, becomes 1 on open and 0 once a close is
 * reported, so the close action runs at most once per open even when both onClosing and onClosed
 * are delivered.
 */
package com.lorsalin.takingtaxi.websocket

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class MyWebSocketListener(onOpenAction: Action1<WebSocket>, onFailureAction: Action1<Throwable>, onMessage: Action1<String>,
                          onClosedAction: Action2<Int, String>) : WebSocketListener() {

    private val onOpenAction: Action1<WebSocket> = onOpenAction
    private val onFailureAction: Action1<Throwable> = onFailureAction
    private val onMessage: Action1<String> = onMessage
    private val onClosedAction: Action2<Int, String> = onClosedAction

    private var webSocket: WebSocket? = null
    private var mCurrentStatus = -1

    @Override
    override fun onOpen(webSocket: WebSocket, response: Response) {
        this.webSocket = webSocket
        mCurrentStatus = 1
        onOpenAction.call(webSocket)
    }

    @Override
    override fun onMessage(webSocket: WebSocket?, text: String?) {
        onMessage.call(text)
    }

    @Override
    override fun onClosing(webSocket: WebSocket?, code: Int, reason: String?) {
        // Whichever of onClosing or onClosed comes first calls the close action and sets status 0;
        // the later one sees 0 and does nothing.
        if (mCurrentStatus != 0) {
            mCurrentStatus = 0
            onClosedAction.call(code, reason)
        }
    }

    @Override
    override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
        if (mCurrentStatus != 0) {
            mCurrentStatus = 0
            onClosedAction.call(code, reason)
        }
    }

    @Override
    override fun onFailure(webSocket: WebSocket?, throwable: Throwable?, response: Response?) {
        onFailureAction.call(throwable)
    }

    override fun onMessage(webSocket: WebSocket?, bytes: ByteString?) {
        super.onMessage(webSocket, bytes)
        // Binary frames are decoded as UTF-8 and sent to the same action as text; a null payload
        // passes null.
        onMessage.call(bytes?.utf8())
    }
}
