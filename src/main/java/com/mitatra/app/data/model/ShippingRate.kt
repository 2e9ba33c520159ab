/*
 * One shipping option: rate_id maps to rateId, and price stays a string.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class ShippingRate(
    @SerializedName("rate_id") val rateId: String,
    val name: String,
    val price: String? = null,
    val selected: Boolean = false
)
