/*
 * Holds a version string, empty by default, and a system type that defaults to 2.
 */
package com.lorsalin.takingtaxi.vo

class GetUpdate(val currentVersion: String = "", val sysType: Int = 2)
