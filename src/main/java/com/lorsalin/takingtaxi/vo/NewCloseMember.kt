/*
 * Holds a user id, a string tour id and an integer tour type, all with defaults.
 */
package com.lorsalin.takingtaxi.vo

class NewCloseMember(val userId:Int = 0,val tourId:String = "",val tourType:Int = 0)
