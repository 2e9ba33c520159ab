/*
 * Customer profile with a default for every field, so it can be built with no arguments. Its one
 * converter builds a WpUserProfile that keeps all four raw address strings in a map and resolves
 * one billing and one shipping line.
 */
package com.mitatra.app.data.model

/**
 * Because the checks use ifBlank, whitespace counts as missing: billing_address_1 " " with
 * _billing_address_1 "12 High St" gives "12 High St", and both blank gives null.
 */
data class MitatraCustomerProfile(
    val id: Int = 0,
    val name: String = "",
    val first_name: String = "",
    val last_name: String = "",
    val email: String = "",
    val phone: String = "",
    val billing_address_1: String = "",
    val shipping_address_1: String = "",
    val _billing_address_1: String = "",
    val _shipping_address_1: String = ""
) {
    /** Converts to a WpUserProfile, preferring the plain address fields over the underscored ones. */
    fun toWpUserProfile(): WpUserProfile = WpUserProfile(
        id = id,
        name = name,
        first_name = first_name,
        last_name = last_name,
        email = email,
        // Raw address values as received
        mapOf(
            "billing_address_1" to billing_address_1,
            "shipping_address_1" to shipping_address_1,
            "_billing_address_1" to _billing_address_1,
            "_shipping_address_1" to _shipping_address_1
        ),
        billingAddress1 = billing_address_1.ifBlank { _billing_address_1 }.ifBlank { null },
        shippingAddress1 = shipping_address_1.ifBlank { _shipping_address_1 }.ifBlank { null }
    )
}
