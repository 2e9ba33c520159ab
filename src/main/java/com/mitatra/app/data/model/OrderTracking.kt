/*
 * Describes one order's tracking state; Gson's SerializedName annotations map the snake_case JSON
 * keys onto these camelCase properties.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a field left unset reads as empty text, zero or an empty list.
 */
data class OrderTracking(
    @SerializedName("order_id") val orderId: Int = 0,
    val number: String = "",
    val status: String = "",
    val total: String = "",
    @SerializedName("payment_method") val paymentMethod: String = "",
    @SerializedName("date_created") val dateCreated: String = "",
    @SerializedName("delivery_slot") val deliverySlot: String = "",
    @SerializedName("delivery_address") val deliveryAddress: String = "",
    val progress: Int = 0,
    @SerializedName("line_items") val lineItems: List<OrderTrackingItem> = emptyList(),
    val events: List<OrderTrackingEvent> = emptyList(),
)
