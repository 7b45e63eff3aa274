/*
 * Serializable member profile whose six fields are all required and non-null, with sex, likes and
 * email verify held as integers.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class MemberInfo(val friendId:Int,
                 val nickName:String,
                 val sex:Int,
                 val likes:Int,
                 val emailVerify:Int,
                 val signature:String):Serializable
