/*
 * Identifies a user, their sameway id and a friend id; all three default to zero.
 */
package com.lorsalin.takingtaxi.vo

class SingleFindOffline (
    val userId  :  Int = 0,
    val samewayId  :  Int = 0,
    val friendId  :  Int = 0
)
