/*
 * Holds a user id and paging values: page number starts at 0 and page size is 10 by default.
 */
package com.lorsalin.takingtaxi.vo

class Label(val userId:Int = 0,val pageNum:Int = 0,val pageSize:Int = 10)
