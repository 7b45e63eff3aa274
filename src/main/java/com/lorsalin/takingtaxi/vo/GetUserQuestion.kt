/*
 * Holds a user id and a question type, both required with no defaults.
 */
package com.lorsalin.takingtaxi.vo

class GetUserQuestion(val userId:Int,val questionType:Int)
