/*
 * Checks how MinaSocketManager.onReceived posts incoming lines on RxBus by their type field, with
 * three subscribers collecting into one list. Of the four lines fed in, type 1023 arrives as a
 * parsed ContentBalance, type 1006 as the very same raw string, and types 4242 and 1000 deliver
 * nothing, so got holds exactly two items in that order.
 */
package com.lorsalin.takingtaxi.socket

import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.vo.ContentBalance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MinaSocketManagerTest {

    @Test
    fun replyIsPostedUnderItsTypeAsTheDispatcherClass() {
        val got = ArrayList<Any>()
        val balance = RxBus.getInstance().register<Any>(1023)
        val login = RxBus.getInstance().register<Any>(1006)
        val unknown = RxBus.getInstance().register<Any>(4242)
        balance.subscribe { got.add(it) }
        login.subscribe { got.add(it) }
        unknown.subscribe { got.add(it) }

        val manager = MinaSocketManager.instance
        manager.onReceived("""{"content":{"balance":"1250","award":3},"type":1023,"code":0}""")
        val raw = """{"content":{"userId":7},"type":1006,"code":0}"""
        manager.onReceived(raw)
        manager.onReceived("""{"content":"","type":4242,"code":0}""")
        manager.onReceived("""{"content":"","type":1000,"code":0}""")

        assertEquals(2, got.size)
        val reply = got[0] as ContentBalance
        assertEquals("1250", reply.content.balance)
        assertEquals(3, reply.content.award)
        assertTrue(got[1] === raw)
        // Unregisters from the shared RxBus instance so that later tests do not reach these
        // subscribers.
        RxBus.getInstance().unRegister(1023, balance)
        RxBus.getInstance().unRegister(1006, login)
        RxBus.getInstance().unRegister(4242, unknown)
    }
}
