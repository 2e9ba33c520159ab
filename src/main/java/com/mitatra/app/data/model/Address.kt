/*
 * Postal address holder; Gson maps the first_name and last_name keys onto the camel-case
 * properties.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only email and phone may be null, while address_2 and state default to empty strings.
 */
data class Address(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name")  val lastName: String,
    val address_1: String,
    val address_2: String = "",
    val city: String,
    val state: String = "",
    val postcode: String,
    val country: String,
    val email: String? = null,
    val phone: String? = null
)
