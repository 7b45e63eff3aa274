/*
 * Wraps a single mutable id that defaults to zero.
 */
package com.lorsalin.takingtaxi.vo

class SCDeleteBlack(
        var id: Int = 0
)
