package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product

/**
 * Binds one product (a grid cell's or a recommended one) so the card's click reports only that
 * product's id.
 */
internal class ProductClickAction(
    private val onProductClick: (Int) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        onProductClick(product.id)
    }
}
