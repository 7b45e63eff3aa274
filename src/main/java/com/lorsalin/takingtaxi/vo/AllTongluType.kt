/*
 * Represents one entry in several list kinds; the type code decides which other fields are filled,
 * and Serializable allows Java serialization.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * lastestMsg alone lacks a default, so callers must pass it, even as null; the time and place
 * fields are var.
 */
class AllTongluType(val samewayId: Int = 0,
                    val type: Int = 0,//1:正在进⾏中 ，2:已完成，3:行程基本信息 4:bbs聊天列表 5:好友申请的列表 6:回复拒绝的好友申请列表(在第5的基础上)
                    val name: String = "",//type=1,2,3时:samewayId的名字; type=4,6时:好友的名字
                    val userId: Int = 0,//type=4,6时存在
                    var startTime: String = "",//全部公用
                    val wayAddrId: Int = 0,//选中的路线id
                    val hasUnreadMsg: Int = 0,//是否有未读消息
                    val lastestMsg: LastestMsg?,
                    val friendSamewayId: Int = 0,//type=6时存在 这个是加好友请求对应的同路行程Id
                    var fromWhere: String = "",
                    var toWhere: String = "",
                    var fromWhereLat: String = "",
                    var fromWhereLon: String = "",
                    var toWhereLat: String = "",
                    var toWhereLon: String = ""
) : Serializable
