/*
 * Data model for one purchasable variation of a product.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The stock and purchase flags default to true when omitted in Kotlin construction.
 */
data class StoreVariationProduct(
    val id: Int,
    val prices: Prices,
    val attributes: List<VariationAttribute> = emptyList(),
    @SerializedName("is_in_stock") val isInStock: Boolean = true,
    @SerializedName("is_purchasable") val isPurchasable: Boolean = true
)
