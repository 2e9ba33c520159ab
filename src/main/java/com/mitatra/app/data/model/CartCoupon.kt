/*
 * Pairs a coupon code with optional totals that reuse the cart's CartTotals shape.
 */
package com.mitatra.app.data.model

data class CartCoupon(
    val code: String,
    val totals: CartTotals? = null
)
