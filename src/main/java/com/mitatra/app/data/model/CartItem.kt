/*
 * Describes one cart line with its quantity, limits, images, prices and line totals, as read from
 * JSON.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class CartItem(
    val key: String,
    val id: Int,
    val name: String,
    val quantity: Int,
    @SerializedName("quantity_limits") val quantityLimits: QuantityLimits?,
    val images: List<ProductImage> = emptyList(),
    val prices: Prices,
    val totals: LineTotals
)
