package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product

/**
 * Binds a recommended product so the click reports only its id.
 */
internal class ProductClickAction(
    private val onProductClick: (Int) -> Unit,
    private val recommendation: Product
) : () -> Unit {

    override fun invoke() {
        onProductClick(recommendation.id)
    }

}
