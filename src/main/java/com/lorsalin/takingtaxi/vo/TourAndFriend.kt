/*
 * Pairs a TeamFriend content with a type that defaults to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class TourAndFriend(val content: TeamFriend,val type: Int = 0, val code: Int? = null)
