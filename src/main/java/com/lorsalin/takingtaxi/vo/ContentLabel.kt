/*
 * Holds a nullable label list with no default, and here code is a non-null Int defaulting to 0.
 */
package com.lorsalin.takingtaxi.vo

import java.util.List

class ContentLabel(val content:List<LabelInfo>?, val type: Int = 0,val code:Int = 0)
