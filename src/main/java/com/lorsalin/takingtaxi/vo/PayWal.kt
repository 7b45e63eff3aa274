/*
 * Serializable payment record with user, driver phone, target, amounts, nickname and bill type;
 * only targetId has a default (zero), and only driverTel may be null.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class PayWal(val userId: Int,
                  val driverTel: String?,
                  val targetId: Int = 0,
                  val money: String,
                  val nickName: String,
                  val totalFee: String,
                  val billType: Int
                  ) : Serializable
