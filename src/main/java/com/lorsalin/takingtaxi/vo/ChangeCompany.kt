/*
 * Pairs a user id with a company name; both have defaults.
 */
package com.lorsalin.takingtaxi.vo

class ChangeCompany(val userId: Int = 0,
                    val company: String = "")
