/*
 * Pairs a payment status with a nullable redirect URL, both mapped from snake_case keys.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class PaymentResult(
    @SerializedName("payment_status") val paymentStatus: String,
    @SerializedName("redirect_url") val redirectUrl: String?,
)
