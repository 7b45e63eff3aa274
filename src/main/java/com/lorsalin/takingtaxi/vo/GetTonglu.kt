/*
 * Holds a paging request with a type; pageNum and pageSize default to 10.
 */
package com.lorsalin.takingtaxi.vo

class GetTonglu (
        val userId: Int = 0,
        val type: Int = 0,
        val pageNum: Int = 10,
        val pageSize: Int = 10
)
