/*
 * Implements MINA's IoServiceListener with every callback empty except sessionDestroyed. That
 * callback logs one line through Logger.d, so the line appears only while Logger's level is DEBUG
 * or INFO.
 */
package com.lorsalin.takingtaxi.socket

import com.lorsalin.takingtaxi.utils.Logger
import org.apache.mina.core.service.IoService
import org.apache.mina.core.service.IoServiceListener
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession

class ServiceListener: IoServiceListener {
    override fun serviceActivated(service: IoService?) {

    }

    override fun serviceDeactivated(service: IoService?) {

    }

    override fun sessionCreated(session: IoSession?) {
    }

    override fun sessionClosed(session: IoSession?) {
    }

    override fun sessionDestroyed(session: IoSession?) {
        Logger.d("已经断线")
    }

    override fun serviceIdle(service: IoService?, idleStatus: IdleStatus?) {
    }
}
