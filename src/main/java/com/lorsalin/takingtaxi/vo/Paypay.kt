/*
 * Pairs a string-to-string map named wx with a string ali and an integer payWay, all required.
 */
package com.lorsalin.takingtaxi.vo

import java.util.HashMap

class Paypay(val wx: HashMap<String, String>,
                  val ali: String,
                  val payWay: Int) {

}
