/*
 * Wraps a required SingleInvite, so it cannot be built without content; type defaults to 0.
 */
package com.lorsalin.takingtaxi.vo

class ContentSingleInvite(
        val content: SingleInvite,
        val type: Int = 0,
        val code: Int? = null) {
}
