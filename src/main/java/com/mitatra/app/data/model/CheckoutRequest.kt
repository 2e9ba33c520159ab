/*
 * Checkout body with addresses and a payment method but no key; beyond CheckoutOrderRequest it
 * adds an additional_fields map of strings.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Payment data defaults to an empty list; note, additional fields and extensions default to null.
 */
data class CheckoutRequest(
    @SerializedName("billing_address") val billingAddress: Address,
    @SerializedName("shipping_address") val shippingAddress: Address,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("payment_data") val paymentData: List<Map<String, String>> = emptyList(),
    @SerializedName("customer_note") val customerNote: String? = null,
    @SerializedName("additional_fields") val additionalFields: Map<String, String>? = null,
    @SerializedName("extensions") val extensions: Map<String, Map<String, String>>? = null
)
