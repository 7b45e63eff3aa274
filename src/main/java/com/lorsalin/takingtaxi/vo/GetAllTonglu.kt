/*
 * Holds a paging request whose pageNum and pageSize both default to 10.
 */
package com.lorsalin.takingtaxi.vo

class GetAllTonglu(
        val userId: Int = 0,
        val pageNum: Int = 10,
        val pageSize: Int = 10
)
