/*
 * Serializable userId with fromWhereLat and fromWhereLon doubles, each defaulting to zero.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class UserPoint(
        val userId: Int = 0,
        val fromWhereLat: Double = 0.0,
        val fromWhereLon: Double = 0.0
): Serializable{}
