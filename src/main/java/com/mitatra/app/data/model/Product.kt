/*
 * Holds one product as read from JSON, with snake_case keys mapped to Kotlin names through
 * SerializedName; prices sit in a nested Prices block whose amounts are minor units, and the
 * image, category and variation lists default to empty.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class Product(
    val id: Int,
    val name: String,
    val slug: String,
    val permalink: String,
    @SerializedName("short_description") val shortDescription: String?,
    val description: String?,
    val sku: String?,
    val prices: Prices,
    @SerializedName("stock_status") val stockStatus: String?,
    @SerializedName("is_in_stock") val isInStock: Boolean,
    @SerializedName("is_purchasable") val isPurchasable: Boolean,
    val images: List<ProductImage> = emptyList(),
    val categories: List<Category> = emptyList(),
    val variations: List<ProductVariation> = emptyList(),
    @SerializedName("has_options") val hasOptions: Boolean = false
)
