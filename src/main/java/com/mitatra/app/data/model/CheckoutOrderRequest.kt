/*
 * Checkout body pairing a key with billing and shipping addresses and a payment method; Gson
 * writes the annotated properties under snake_case JSON names, and only key, addresses and method
 * lack defaults.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class CheckoutOrderRequest(
    val key: String,
    @SerializedName("billing_address") val billingAddress: Address,
    @SerializedName("shipping_address") val shippingAddress: Address,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("payment_data") val paymentData: List<Map<String, String>> = emptyList(),
    @SerializedName("customer_note") val customerNote: String? = null,
    @SerializedName("extensions") val extensions: Map<String, Map<String, String>>? = null
)
