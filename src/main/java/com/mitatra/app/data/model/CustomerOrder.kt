/*
 * Order model read by Gson, with snake_case JSON keys mapped onto camelCase fields.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class CustomerOrder(
    val id: Int = 0,
    val number: String = "",
    val status: String = "",
    @SerializedName("date_created")
    val dateCreated: String = "",
    val total: String = "",
    @SerializedName("currency_symbol")
    val currencySymbol: String = "৳",
    @SerializedName("line_items")
    val lineItems: List<OrderLineItem> = emptyList()
)
