/*
 * Wraps an optional SingleVoiceMsg with a type defaulting to 0 and a nullable code.
 */
package com.lorsalin.takingtaxi.vo

class ContentSingleAudioMsg(
        val content: SingleVoiceMsg? = null,
        val type: Int = 0,
        val code: Int? = null) {
}
