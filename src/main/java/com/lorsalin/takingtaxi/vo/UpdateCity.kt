/*
 * Holds a userId and a nullable city, defaulting to 0 and an empty string.
 */
package com.lorsalin.takingtaxi.vo

class UpdateCity (val userId: Int = 0, val city: String? = ""){
}
