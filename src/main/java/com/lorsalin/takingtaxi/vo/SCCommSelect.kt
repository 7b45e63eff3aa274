/*
 * Paging query: userId is mutable, pageNum defaults to zero and pageSize to 20.
 */
package com.lorsalin.takingtaxi.vo

class SCCommSelect(
        var userId: Int = 0,
        val pageNum: Int = 0,
        val pageSize: Int = 20
)
