/*
 * Holds one product variation parsed from JSON: its attributes, prices and stock and purchase
 * flags, with Gson mapping snake_case keys onto camelCase properties.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Prices stay as strings.
 */
data class ProductVariation(
    val id: Int,
    val attributes: List<VariationAttribute> = emptyList(),
    val price: String? = null,
    @SerializedName("regular_price") val regularPrice: String? = null,
    @SerializedName("sale_price") val salePrice: String? = null,
    @SerializedName("is_in_stock") val isInStock: Boolean? = null,
    @SerializedName("is_purchasable") val isPurchasable: Boolean? = null
)
