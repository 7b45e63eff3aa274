/*
 * Label request for a friend, where labels is a single string that is empty by default.
 */
package com.lorsalin.takingtaxi.vo

class AddLabel(val userId:Int,val friendId:Int,val labels:String) {
    constructor() : this(0,0,"")
}
