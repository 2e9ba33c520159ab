/*
 * Pairs a variation attribute with its value, both kept as plain strings.
 */
package com.mitatra.app.data.model

data class CartVariationAttribute(
    val attribute: String,
    val value: String
)
