/*
 * Implements Serializable, and none of its six Int fields has a default, so each must be supplied.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class FilterInfo(
        val userId: Int,
        val carType: Int,
        val maxDistance: Int,
        val maxMemberNum: Int,
        val sex: Int,
        val other: Int
        ): Serializable
