/*
 * Carries one text message's user, sender, tour, tour type and content.
 */
package com.lorsalin.takingtaxi.vo

class TextMsg
(
 val userId:Int = 0,
 val tourId:String = "",
 val content:String = "",
 val senderId:Int = 0,
 val tourType:Int = 0
)
{

}
