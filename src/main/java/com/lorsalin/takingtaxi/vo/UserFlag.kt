/*
 * Wraps a list of Impression with a type that defaults to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class UserFlag(val content: ArrayList<Impression>, val type: Int = 0, val code: Int? = null){
}
