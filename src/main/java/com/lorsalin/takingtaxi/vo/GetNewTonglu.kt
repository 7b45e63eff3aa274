/*
 * Adds samewayId and type to paging fields that default to 10.
 */
package com.lorsalin.takingtaxi.vo

class GetNewTonglu(
        val userId: Int = 0,
        val samewayId: Int = 0,
        val type: Int = 0,
        val pageNum: Int = 10,
        val pageSize: Int = 10
)
