/*
 * Holds one product line of a tracked order; quantity defaults to 1, not 0.
 */
package com.mitatra.app.data.model

data class OrderTrackingItem(
    val name: String = "",
    val quantity: Int = 1,
    val total: String = "",
)
