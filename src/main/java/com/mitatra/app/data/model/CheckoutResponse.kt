/*
 * Checkout result Gson reads from snake_case keys; paymentResult is nullable, so callers must
 * handle its absence.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class CheckoutResponse(
    @SerializedName("order_id") val orderId: Int,
    val status: String,
    @SerializedName("order_key") val orderKey: String,
    @SerializedName("payment_result") val paymentResult: PaymentResult?
)
