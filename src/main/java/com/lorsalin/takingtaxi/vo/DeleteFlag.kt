/*
 * Both ids default to 0, so a no-argument instance carries zeros for each.
 */
package com.lorsalin.takingtaxi.vo

class DeleteFlag (
        val userId:Int = 0,
        val impressionLabelId:Int = 0
) {

}
