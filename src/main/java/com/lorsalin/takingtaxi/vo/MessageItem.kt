package com.lorsalin.takingtaxi.vo

/**
 * One row of a card list: icon, title, message and the time (or card number) on the right.
 */
class MessageItem {
    var iconRes: Int = 0
    var title: String = ""
    var msg: String = ""
    var time: String = ""
}
