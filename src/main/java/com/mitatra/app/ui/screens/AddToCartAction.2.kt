package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

private class AddToCartAction(
    private val cartViewModel: CartViewModel,
    private val product: Product,
) : (Int, (Boolean) -> Unit) -> Unit {
    override fun invoke(
        quantity: Int,
        result: (Boolean) -> Unit,
    ) {
        // The result callback is handed on unchanged, and this class never calls it itself.
        cartViewModel.addToCart(
            productId = product.id,
            quantity = quantity,
            onResult = result,
        )
    }
}
