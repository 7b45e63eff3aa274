/*
 * Carries userId, tourId, content, speakingTime and tourType, each defaulting to zero or an empty
 * string.
 */
package com.lorsalin.takingtaxi.vo

class VoiceMsg (
    val userId: Int = 0,
    val tourId: String = "",
    val content: String = "",
    val speakingTime: Int = 0,
    val tourType: Int = 0
){
}
