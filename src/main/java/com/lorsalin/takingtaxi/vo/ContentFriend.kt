/*
 * Holds a non-null java.util.List of friends, unlike the nullable lists in the other wrappers.
 */
package com.lorsalin.takingtaxi.vo

import java.util.List

class ContentFriend(val content:List<Friend>, val type: Int = 0, val code:Int?=null)
