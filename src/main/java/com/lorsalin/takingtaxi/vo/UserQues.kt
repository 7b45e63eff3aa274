/*
 * Serializable id and nullable content; id defaults to 0, but content must always be passed.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class UserQues (val id: Int = 0, val content: String?): Serializable {
}
