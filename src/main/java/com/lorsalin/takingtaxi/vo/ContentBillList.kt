/*
 * Holds an optional bill list, which the import makes a java.util.List, plus type and code.
 */
package com.lorsalin.takingtaxi.vo

import java.util.List

class ContentBillList(val content: List<Bill>? = null, val type: Int = 0, val code:Int?=null)
