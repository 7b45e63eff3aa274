package com.lorsalin.takingtaxi.vo

import java.io.Serializable

/**
 * One snapshot of a trip and its four seats, each seat holding the same group of fields. Seat 1
 * differs: it has no Payed flag, and its OldPrice is non-null and defaults to "", while seats 2-4
 * use nullable OldPrice with no default. Coordinates and prices are kept as strings, so parse them
 * before doing any math. Every field is a String or Int, so Java serialization of this class
 * works. As a plain class, not a data class, two instances compare by identity.
 */
class TeamInfo(
    val tourId: String,  //行程ID
    val OldPrice: String,  //原始价格
    val tourName: String,  //行程名称
    val carType: Int,  //车型
    val tourType: Int, //行程类型
    val startTime: String, //出发时间
    val fromWhere: String, //出发地
    val seat1MemberFromWhere: String, // #1号乘客出发地
    val fromWhereLon: String, // 出发地
    val fromWhereLat: String, // 出发地
    val toWhere: String, // 目的地 
    val toWhereLon: String, // 目的地
    val toWhereLat: String, // 目的地
    val maxMemberNum: Int, // 最大乘车人数
    val memberNum: Int, // 目前已载客人数
    val seat1MemberId: Int, // #1号乘客 
    val seat1MemberNickName: String?, // #1号乘客昵称 
    val seat1MemberToWhere: String, // #1号乘客目的地 
    val seat1MemberToWhereLon: String, // #1号乘客目的地 
    val seat1MemberToWhereLat: String, // #1号乘客目的地 
    val seat1MemberFromWhereLon: String, // #1号乘客出发地 
    val seat1MemberFromWhereLat: String, // #1号乘客出发地 
    val seat1MemberDistance: Int, // #1号乘客距离
    val seat1FeeOffPercent: Int, // #1号乘客优惠打折额度
    val seat1NewPrice: String?, // #1号乘客新价格
    val seat1OldPrice: String = "", // #1号乘客原始价格
    val seat2MemberId: Int, // #2号乘客
    val seat2MemberNickName: String?, // #2号乘客昵称
    val seat2MemberToWhere: String, // #2号乘客目的地
    val seat2MemberToWhereLon: String, // #2号乘客目的地
    val seat2MemberToWhereLat: String, // #2号乘客目的地
    val seat2MemberFromWhere: String, // #2号乘客出发地
    val seat2MemberFromWhereLon: String, // #2号乘客出发地
    val seat2MemberFromWhereLat: String, // #2号乘客出发地
    val seat2MemberDistance: Int, // #2号乘客距离
    val seat2FeeOffPercent: Int, // #2号乘客优惠打折额度
    val seat2Payed: Int, // #2号乘客是否付款
    val seat2NewPrice: String?, // #2号乘客新价格
    val seat2OldPrice: String?, // #2号乘客原始价格
    val seat3MemberId: Int, // #3号乘客
    val seat3MemberNickName: String?, // #3号乘客昵称
    val seat3MemberToWhere: String, // #3号乘客目的地
    val seat3MemberFromWhere: String, // #3号乘客出发地
    val seat3MemberToWhereLon: String, // #3号乘客目的地
    val seat3MemberToWhereLat: String, // #3号乘客目的地
    val seat3MemberFromWhereLon: String, // #3号乘客出发地
    val seat3MemberFromWhereLat: String, // #3号乘客出发地
    val seat3MemberDistance: Int, // #3号乘客距离
    val seat3FeeOffPercent: Int, // #3号乘客优惠打折额度
    val seat3Payed: Int, // #3号乘客是否付款
    val seat3NewPrice: String?, // #3号乘客新价格
    val seat3OldPrice: String?, // #3号乘客原始价格
    val seat4MemberId: Int, // #4号乘客
    val seat4MemberFromWhere: String, // #4号乘客出发地
    val seat4MemberNickName: String?, // #4号乘客昵称
    val seat4MemberToWhere: String, // #4号乘客目的地
    val seat4MemberToWhereLon: String, // #4号乘客目的地
    val seat4MemberToWhereLat: String, // #4号乘客目的地
    val seat4MemberFromWhereLon: String, // #4号乘客出发地
    val seat4MemberFromWhereLat: String, // #4号乘客出发地
    val seat4MemberDistance: Int, // #4号乘客距离
    val seat4FeeOffPercent: Int, // #4号乘客优惠打折额度
    val seat4Payed: Int, // #4号乘客是否付款
    val seat4NewPrice: String?, // #4号乘客新价格
    val seat4OldPrice: String?// #4号乘客原始价格
) : Serializable
