/*
 * Serializable holder of a nullable balance string and an integer award.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class Balance(val balance: String? = null,//余额
              val award: Int = 0) : Serializable//奖励金
