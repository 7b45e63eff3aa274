/*
 * Carries userId, tel and companyEmail, defaulting to 0 and empty strings.
 */
package com.lorsalin.takingtaxi.vo

class sendEmailVcode(val userId: Int = 0, val tel: String = "", val companyEmail: String = ""){
}
