/*
 * Wraps a single user id that defaults to 0.
 */
package com.lorsalin.takingtaxi.vo

class LookFlag(val userId:Int = 0)
