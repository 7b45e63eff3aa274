/*
 * Builds a fresh TLS, line-based MINA client connection each time run executes, and passes its
 * events to the caller's received and opened lambdas through MinaClientListener. Between runs it
 * keeps three things: the connector, which the next run disposes before building another; the
 * session taken from the connect future; and the server address.
 */
package com.lorsalin.takingtaxi.socket

import android.content.Context
import com.lorsalin.takingtaxi.activity.MainActivity
import com.lorsalin.takingtaxi.utils.Constants
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.websocket.SSLContextGenerator
import java.net.InetSocketAddress
import java.nio.charset.Charset
import org.apache.mina.core.service.IoConnector
import org.apache.mina.core.service.IoService
import org.apache.mina.core.service.IoServiceListener
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.filter.codec.textline.LineDelimiter
import org.apache.mina.filter.codec.textline.TextLineCodecFactory
import org.apache.mina.filter.logging.LoggingFilter
import org.apache.mina.filter.ssl.SslFilter
import org.apache.mina.transport.socket.nio.NioSocketConnector

class MinaRunnable(private val context: Context, val received: (message: Any?) -> Unit, val opened: (session: IoSession?) -> Unit) : Runnable {

	private var connector: IoConnector? = null
	private var session: IoSession? = null
	private lateinit var address: InetSocketAddress

	override fun run() {
		// 释放上一次连接使用的connector及其线程
		connector?.dispose()
		connector = NioSocketConnector()
		// 设置链接超时时间
		connector!!.connectTimeoutMillis = 10000
		val filterChain = connector!!.filterChain
		// Because this filter is added first and the others are appended, the chain reads
		// sslFilter, logger, codec. Inbound bytes are decrypted before being logged and split into
		// UTF-8 lines, and outbound strings are encoded to lines before encryption.
		filterChain.addFirst("sslFilter", SslFilter(SSLContextGenerator().getSSLContext(context)).apply {
			// 以客户端模式握手
			setUseClientMode(true)
		})
		connector!!.filterChain.addLast("logger", LoggingFilter())

		// string codec
		// 按行读取数据
		val factory = TextLineCodecFactory(Charset.forName("UTF-8"), LineDelimiter.UNIX.value, LineDelimiter.UNIX.value)
		connector!!.filterChain.addLast("codec", ProtocolCodecFilter(factory))
		// Lines up to 1024 * 1024 = 1,048,576 long can be decoded or encoded, and the read buffer
		// below uses the same size in bytes.
		factory.decoderMaxLineLength = (1024 * 1024)
		factory.encoderMaxLineLength = (1024 * 1024)
		connector!!.sessionConfig.readBufferSize = 1024 * 1024
		val minaClientListener = MinaClientListener(received, opened)
		Logger.e( "minaClientListener = " + minaClientListener)
		// 设置事件处理器
		
		connector!!.handler = minaClientListener
		Logger.e("handler = "+connector!!.handler)
		// 指定连接服务器的地址和端口


		Logger.e("ip = ${MainActivity.instance!!.IP}")
		// Requires MainActivity.instance to be set before run, since the !! throws otherwise; the
		// port comes from Constants.PORT.
		address = InetSocketAddress(MainActivity.instance!!.IP, Constants.PORT)

		// 初始化连接future
		val future = connector!!.connect(address)
		Logger.e("已执行连接代码")

		// 得到session
		session = future.session
		connector!!.addListener(MyListener())
	}

	/**
	 * Registered on the connector after connect; every callback here only logs.
	 */
	inner class MyListener : IoServiceListener {
		override fun sessionClosed(session: IoSession?) {
			Logger.e("关闭")
		}

		override fun sessionDestroyed(session: IoSession?) {
			Logger.e("已经断线")
		}

		override fun serviceActivated(service: IoService?) {
			Logger.e("激活")
		}

		override fun serviceDeactivated(service: IoService?) {
			Logger.e("失效")
		}

		override fun sessionCreated(session: IoSession?) {
			Logger.e("创建")
		}

		override fun serviceIdle(service: IoService?, idleStatus: IdleStatus?) {
			Logger.e("serviceIdle")
		}

	}
}
