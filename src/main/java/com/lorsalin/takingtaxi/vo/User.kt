/*
 * Serializable user profile with no default values, so every field must be passed at construction.
 * Fields declared var, such as nickName, payPwd, city and impression, can be changed after
 * creation, while the rest stay fixed. Many fields are nullable, including token, balance and
 * tour.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class User(
        val companyEmail: String?,
        val emailVerify: Int,
        var nickName: String?,
        var payPwd: String,
        val registerTime: String?,
        var sex: Int,
        val tel: String?,
        val userId : Int,
        val userType : Int,
        val balance: String?,
        val token: String?,
        var signature: String?,
        var maritalStatus: Int,
        val popularity: Int,
        val experience: Int,
        var age: String?,
        var city: String?,
        var company: String?,
        var job: String?,
        var impression: ArrayList<Impression>?,
        val likes: Int,
        val tour: TeamInfo?
): Serializable{
}
