/*
 * Open base class carrying a type string that defaults to empty.
 */
package com.lorsalin.takingtaxi.vo

open class BaseDataPacket(val type: String = "")
