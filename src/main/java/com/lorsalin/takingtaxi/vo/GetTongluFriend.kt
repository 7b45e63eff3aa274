/*
 * Holds user and sameway ids, which default to 0, and page number and size, which both default to
 * 10.
 */
package com.lorsalin.takingtaxi.vo

class GetTongluFriend(val userId:Int = 0,val samewayId:Int = 0,val pageNum:Int = 10,val pageSize:Int = 10)
