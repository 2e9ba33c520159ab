package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product

private class ProductClickAction(
    private val onProductClick: (Int) -> Unit,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        // Passes only the product id to the callback.
        onProductClick(product.id)
    }
}
