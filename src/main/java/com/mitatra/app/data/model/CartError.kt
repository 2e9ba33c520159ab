package com.mitatra.app.data.model

/**
 * A problem the store reports with the cart, such as an item that went out of stock; code is the
 * store's machine-readable name for it.
 */
data class CartError(
    val message: String,
    val code: String? = null
)
