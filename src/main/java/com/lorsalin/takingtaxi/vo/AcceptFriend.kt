/*
 * Wraps an accept-friend invite payload with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class AcceptFriend(val content: AcceptFriendInvite, val type: Int = 0, val code: Int? = null)
