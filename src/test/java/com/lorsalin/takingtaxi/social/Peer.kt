package com.lorsalin.takingtaxi.social

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import org.junit.Assert.fail
import server.BackendServer

/** A second user on another phone: a bare line client of the backend stand-in. */
class Peer(private val server: BackendServer, val tel: String) : Closeable {
    private val socket: SSLSocket
    /**
     * Only the reader thread adds to this queue and only await removes from it. Messages that
     * await skips are gone for good.
     */
    private val inbox = LinkedBlockingQueue<JsonObject>()
    /**
     * Stays 0 until register sets it from the login reply.
     */
    var userId = 0
    /** samewayId of the circle last given a route */
    var circle = 0

    init {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        val ctx = SSLContext.getInstance("TLS")
        ctx.init(null, arrayOf<TrustManager>(trustAll), null)
        socket = ctx.socketFactory.createSocket("127.0.0.1", server.tlsPort()) as SSLSocket
        // The reader stops when the stream closes or a line fails to parse. The exception is
        // swallowed, so a later await just times out.
        Thread {
            try {
                socket.inputStream.bufferedReader().forEachLine { inbox.add(JsonParser.parseString(it).asJsonObject) }
            } catch (ignored: Exception) {
            }
        }.apply { isDaemon = true }.start()
    }

    fun send(type: Int, content: Map<String, Any?>) {
        // For example, send(1001, mapOf("tel" to "x")) writes {"content":{"tel":"x"},"type":1001}
        // followed by a newline.
        val line = Gson().toJson(mapOf("content" to content, "type" to type)) + "\n"
        // Locks on this Peer so that two threads cannot interleave the bytes of two lines.
        synchronized(this) { socket.outputStream.apply { write(line.toByteArray()); flush() } }
    }

    /** The next message of this type (reply or push), skipping others. */
    fun await(type: Int, seconds: Long = 10): JsonObject {
        // The deadline is in milliseconds: the default 10 seconds gives now plus 10000.
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // max(1, …) keeps the timeout positive after the deadline has passed, so one last 1 ms
            // poll is made. A null result fails the test, naming the type and the phone.
            val m = inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                ?: fail("no $type for $tel").let { throw AssertionError() }
            // Messages of any other type are dropped here.
            if (m["type"].asInt == type) return m
        }
    }

    /** Sends and waits for the reply of the same type. */
    fun call(type: Int, content: Map<String, Any?>): JsonObject {
        send(type, content)
        // Because await matches only on type, a push of the same type that arrives before the
        // reply is returned instead of the reply.
        return await(type)
    }

    /** Registers this phone (SMS code from the stand-in) and stays logged in on this connection. */
    fun register(nickName: String): Peer {
        // 1001 runs first, so that the server holds an SMS code for lastSmsCode(tel). 1005 sends
        // the MD5 of PASSWORD, and its reply supplies the userId that 1007 uses.
        call(1001, mapOf("tel" to tel))
        val reply = call(1005, mapOf("tel" to tel, "pwd" to md5(PASSWORD), "vcode" to server.lastSmsCode(tel), "deviceId" to "peer-$tel"))
        userId = reply["content"].asJsonObject["userId"].asInt
        call(1007, mapOf("userId" to userId, "nickName" to nickName))
        return this
    }

    /** Sets the route and time of one of the default circles; returns its samewayId. */
    fun setRoute(name: String, from: Pair<Double, Double>, to: Pair<Double, Double>, time: String): Int {
        // Always sends samewayId 0 and the place names "A" and "B". from.first is the latitude and
        // from.second the longitude, both sent as strings, so 22.5322 to 114.1137 gives "22.5322"
        // and "114.1137".
        call(1109, mapOf("userId" to userId, "samewayId" to 0, "name" to name, "startTime" to time,
            "fromWhere" to "A", "fromWhereLat" to "${from.first}", "fromWhereLon" to "${from.second}",
            "toWhere" to "B", "toWhereLat" to "${to.first}", "toWhereLon" to "${to.second}"))
        val circles = call(1108, mapOf("userId" to userId, "pageNum" to 0, "pageSize" to 10))["content"].asJsonArray
        // Only the first page of 10 circles is searched. first throws NoSuchElementException if no
        // circle carries this name.
        circle = circles.map { it.asJsonObject }.first { it["name"].asString == name }["samewayId"].asInt
        return circle
    }

    override fun close() = socket.close()

    companion object {
        const val PASSWORD = "abc123"

        // The 16 digest bytes become lowercase hex, two characters each, for 32 characters in all.
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
