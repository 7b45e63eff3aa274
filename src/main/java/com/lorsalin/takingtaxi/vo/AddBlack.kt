/*
 * User and friend id pair whose empty constructor sets both ids to zero.
 */
package com.lorsalin.takingtaxi.vo

class AddBlack(val userId:Int,val friendId:Int) {
    constructor() : this(0,0)
}
