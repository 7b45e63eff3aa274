/*
 * Holds a single phone number string, empty unless one is passed at construction.
 */
package com.lorsalin.takingtaxi.vo

class GetVCode(val tel: String = "")
