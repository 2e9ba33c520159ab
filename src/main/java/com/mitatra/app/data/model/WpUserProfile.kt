/*
 * Models a WordPress user record whose address can live in flat fields, in nested billing and
 * shipping maps, or in user meta. customerAddress resolves one address string by trying those
 * sources in turn and falls back to metaString for the meta lookups.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Full WordPress user record, including user meta and the billing/shipping address data.
 */
data class WpUserProfile(
    val id:         Int               = 0,
    val name:       String            = "",
    val first_name: String            = "",
    val last_name:  String            = "",
    val email:      String            = "",
    val meta:            Map<String, Any?>? = null,  // user meta
    @SerializedName("billing_address_1")
    val billingAddress1: String?           = null,
    @SerializedName("shipping_address_1")
    val shippingAddress1: String?          = null,
    /** Top-level billing object. */
    @SerializedName("billing")
    val billing:         Map<String, Any?>? = null,
    /** Top-level shipping object. */
    @SerializedName("shipping")
    val shipping:        Map<String, Any?>? = null
) {
    /**
     * Checks the keys in the order given and returns the first usable meta value as text, or an
     * empty string when meta is null or no key yields one.
     */
    fun metaString(vararg keys: String): String {
        for (key in keys) {
            val value = meta?.get(key)?.toString()
            // Rejects blank values and a stored literal "null" text.
            if (!value.isNullOrBlank() && value != "null") return value
        }
        return ""
    }

    /**
     * Resolves the customer's raw saved address — no prefix prepended.
     *
     * Priority:
     *  1. shipping_address_1
     *  2. billing_address_1
     *  3. shipping.address_1
     *  4. billing.address_1
     *  5. meta keys           — last-resort fallback
     */
    fun customerAddress(): String {
        // Blank flat fields are skipped and the result is trimmed, so shippingAddress1 "  " with
        // billingAddress1 " 5 Main St " gives "5 Main St". Map values are converted with toString,
        // while meta results are returned untrimmed.
        return sequenceOf(shippingAddress1, billingAddress1)
            .mapNotNull { it?.trim()?.takeIf { s -> s.isNotBlank() } }
            .firstOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: sequenceOf(shipping?.get("address_1"), billing?.get("address_1"))
                .mapNotNull { it?.toString()?.trim()?.takeIf { s -> s.isNotBlank() && s != "null" } }
                .firstOrNull()
                ?.takeIf { it.isNotBlank() }
            ?: metaString(
                "shipping_address_1",
                "billing_address_1",
                "_shipping_address_1",
                "_billing_address_1",
                "address_1",
                "shipping_address",
                "billing_address",
                "_shipping_address",
                "_billing_address",
            )
    }
}
