/*
 * Pairs a userId with providerType, which defaults to -1 rather than 0.
 */
package com.lorsalin.takingtaxi.vo

class FindFilterInfo(val userId: Int = 0, val providerType: Int = -1) {
}
