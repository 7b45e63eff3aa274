/*
 * Holds a Serializable pair of userId and samewayId, both defaulting to zero.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class GetTongLuPath(
        val userId: Int = 0,
        val samewayId: Int = 0
): Serializable
