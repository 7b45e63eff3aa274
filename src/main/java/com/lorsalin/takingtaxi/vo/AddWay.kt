/*
 * Message record with a string msgType and string timestamps, which the empty constructor sets to
 * blanks and zeros.
 */
package com.lorsalin.takingtaxi.vo

class AddWay(val msgType: String, val friendId: Int, val sameWayUserId: Int, val addTime: String, val time: String, val userId: Int, val msgStatus: Int, val direction: Int) {
    constructor() : this("", 0, 0, "", "", 0, 0, 0)
}
