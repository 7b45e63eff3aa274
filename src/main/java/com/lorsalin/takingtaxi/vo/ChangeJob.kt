/*
 * Pairs a user id with job text, empty by default.
 */
package com.lorsalin.takingtaxi.vo

class ChangeJob(val userId: Int = 0,
                val job: String = "")
