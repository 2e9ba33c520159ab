/*
 * Holds a whole cart as read from JSON, with SerializedName mapping the snake_case keys onto these
 * fields.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only errors is nullable among the lists; the others default to empty.
 */
data class Cart(
    val items: List<CartItem> = emptyList(),
    @SerializedName("items_count") val itemsCount: Int = 0,
    val totals: CartTotals,
    val coupons: List<CartCoupon> = emptyList(),
    @SerializedName("needs_shipping") val needsShipping: Boolean = false,
    @SerializedName("shipping_rates") val shippingRates: List<ShippingPackage> = emptyList(),
    val errors: List<CartError>? = null
)
