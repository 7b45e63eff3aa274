/*
 * Same paging fields as SCCommSelect plus an integer type; pageSize defaults to 20, the others to
 * zero.
 */
package com.lorsalin.takingtaxi.vo

class SCSelect(
        val userId: Int = 0,
        val type: Int = 0,
        val pageNum: Int = 0,
        val pageSize: Int = 20
)
