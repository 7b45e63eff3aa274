/*
 * Bridges MINA session events to two caller-supplied lambdas: decoded inbound messages go to
 * received, and a newly opened session goes to opened. Creation, idle, send, close and error
 * events are only logged. MinaRunnable installs it as the connector's handler behind a text-line
 * codec, so each message arrives here as a decoded line.
 */
package com.lorsalin.takingtaxi.socket

import com.lorsalin.takingtaxi.utils.Logger
import org.apache.mina.core.service.IoHandlerAdapter
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession

class MinaClientListener(val received: (message: Any?) -> Unit, val opened: (session: IoSession?) -> Unit) : IoHandlerAdapter() {
    override fun messageReceived(session: IoSession?, message: Any?) {
        super.messageReceived(session, message)
        // A null message is only logged, so received is never called with null even though its
        // parameter type allows it.
        if (message != null) {
            Logger.e("xxxxxxxxxxxxxxxx = $message")
            received(message)
        } else {
            Logger.e("客户端收到消息为空")
        }
    }


    override fun sessionOpened(session: IoSession?) {
        super.sessionOpened(session)
        opened(session)
        Logger.e("sessionOpened")
    }

    override fun sessionClosed(session: IoSession?) {
        super.sessionClosed(session)
        Logger.e("sessionClosed:")
        session?.closeNow()
    }

    override fun messageSent(session: IoSession?, message: Any?) {
        Logger.e("88888888888888")
        super.messageSent(session, message)
        Logger.e("send:" + message)
    }

    override fun sessionCreated(session: IoSession?) {
        super.sessionCreated(session)

        Logger.e("连接创建")
    }

    override fun sessionIdle(session: IoSession?, status: IdleStatus?) {
        super.sessionIdle(session, status)

        Logger.e("连接等待")
    }

    override fun exceptionCaught(session: IoSession?, cause: Throwable?) {
        super.exceptionCaught(session, cause)
        Logger.e("throw Exception:" + cause?.message)
    }
}
