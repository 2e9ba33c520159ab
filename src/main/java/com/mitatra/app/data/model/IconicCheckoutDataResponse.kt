/*
 * Checkout-data reply; Gson maps the snake_case keys slots_allowed and bookable_dates onto the
 * camelCase properties.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class IconicCheckoutDataResponse(
    val success: Boolean = false,
    @SerializedName("slots_allowed")
    val slotsAllowed: Boolean = false,
    @SerializedName("bookable_dates")
    val bookableDates: List<IconicBookableDate> = emptyList()
)
