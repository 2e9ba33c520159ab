/*
 * Holds one ordered product's name, quantity and total, with the total kept as text rather than a
 * number.
 */
package com.mitatra.app.data.model

data class OrderLineItem(
    val name: String = "",
    val quantity: Int = 0,
    val total: String = "",
)
