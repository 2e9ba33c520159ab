/*
 * Request body carrying the billing and shipping addresses, serialized under snake_case keys.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class UpdateCustomerRequest(
    @SerializedName("billing_address") val billingAddress: Address,
    @SerializedName("shipping_address") val shippingAddress: Address
)
