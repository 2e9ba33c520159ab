/*
 * Cart add payload: item id, quantity, and variation attributes defaulting empty.
 */
package com.mitatra.app.data.model

data class AddToCartRequest(
    val id: Int,
    val quantity: Int,
    val variation: List<CartVariationAttribute> = emptyList()
)
