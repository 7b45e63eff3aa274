/*
 * Holds an optional blacklist as a java.util.List, with type defaulting to 0.
 */
package com.lorsalin.takingtaxi.vo

import java.util.List

class ContentBlacklist(val content:List<Blacklist>?=null, val type: Int = 0, val code:Int?=null)
