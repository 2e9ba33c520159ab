package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

internal class AddToCartAction(
    private val cartViewModel: CartViewModel,
    private val product: Product
) : (Int, (Boolean) -> Unit) -> Unit {
    /**
     * Forwards quantity and onResult unchanged to addToCart, tagged with this product's id and
     * without a variation argument; this class never calls onResult itself.
     */
    override fun invoke(quantity: Int, onResult: (Boolean) -> Unit) {
        cartViewModel.addToCart(product.id, quantity, onResult = onResult)
    }
}
