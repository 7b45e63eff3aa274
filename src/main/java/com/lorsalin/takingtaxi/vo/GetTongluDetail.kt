/*
 * Holds a Serializable pair of userId and sameWayUserId, both defaulting to zero.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class GetTongluDetail(
        val userId: Int = 0,
        val sameWayUserId: Int = 0
):Serializable
