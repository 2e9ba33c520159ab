/*
 * Describes one coupon read from JSON, with Gson mapping snake_case keys such as discount_type
 * onto properties.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Amounts stay as strings, and only the expiry date is nullable.
 */
data class PublicCoupon(
    val id: Int = 0,
    val code: String = "",
    val amount: String = "",
    @SerializedName("discount_type") val discountType: String = "",
    val description: String = "",
    @SerializedName("date_expires") val dateExpires: String? = null,
    @SerializedName("minimum_amount") val minimumAmount: String = "",
    @SerializedName("maximum_amount") val maximumAmount: String = ""
)
