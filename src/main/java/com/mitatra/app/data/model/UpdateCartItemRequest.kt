/*
 * Request body pairing a cart item key with its new quantity.
 */
package com.mitatra.app.data.model

data class UpdateCartItemRequest(
    val key: String,
    val quantity: Int
)
