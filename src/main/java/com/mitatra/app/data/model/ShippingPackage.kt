/*
 * Groups the shipping rates for one package, read from the shipping_rates key.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class ShippingPackage(
    @SerializedName("package_id") val packageId: Int = 0,
    val name: String? = null,
    @SerializedName("shipping_rates") val rates: List<ShippingRate> = emptyList()
)
