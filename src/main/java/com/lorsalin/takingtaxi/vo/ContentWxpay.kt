/*
 * Wraps a required map of String keys to String values, with a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentWxpay (
        val content: HashMap<String,String>,
        val type: Int = 0,
        val code: Int? = null) {

}
