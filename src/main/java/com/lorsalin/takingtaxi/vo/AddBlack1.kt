/*
 * User and friend id pair plus a mutable samewayId, all zero by default.
 */
package com.lorsalin.takingtaxi.vo

class AddBlack1(val userId:Int,val friendId:Int,var samewayId:Int) {
    constructor() : this(0,0,0)
}
