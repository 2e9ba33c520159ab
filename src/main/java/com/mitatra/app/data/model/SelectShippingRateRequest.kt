/*
 * Carries a package ID and a chosen rate ID, serialized as package_id and rate_id.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class SelectShippingRateRequest(
    @SerializedName("package_id") val packageId: Int,
    @SerializedName("rate_id") val rateId: String
)
