/*
 * Serializable provider option; providerId and providerType are required integers, and every
 * string field may be null.
 */
package com.lorsalin.takingtaxi.vo

import java.io.Serializable

class CarKind(val promotionInfo: String?,
              val promotionInfoImage: String?,
              val providerId: Int,
              val providerLogoURL: String?,
              val providerName: String?,
             val providerType: Int,
              val providerWebURL: String?) : Serializable
