package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

internal class AddToCartWithVariationAction(
    private val cartViewModel: CartViewModel,
    private val product: Product
) : (Int, List<CartVariationAttribute>, (Boolean) -> Unit) -> Unit {
    /**
     * Like AddToCartAction, but also forwards the chosen attribute list; an empty list is
     * forwarded as is, and onResult goes to addToCart unchanged.
     */
    override fun invoke(
        quantity: Int,
        variation: List<CartVariationAttribute>,
        onResult: (Boolean) -> Unit
    ) {
        cartViewModel.addToCart(product.id, quantity, variation, onResult)
    }
}
