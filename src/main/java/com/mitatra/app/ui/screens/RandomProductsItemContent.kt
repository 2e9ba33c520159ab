/*
 * Draws one grid cell as a compact search card for the product at the given index. Its click and
 * both add-to-cart callbacks go to the cart view model, keyed by that product's id.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

internal class RandomProductsItemContent(
    private val items: List<Product>,
    private val onProductClick: (Int) -> Unit,
    private val cartViewModel: CartViewModel,
) {
    @Composable operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val p = items[index]
        CompactSearchProductCard(
            product = p,
            onClick = { onProductClick(p.id) },
            onAddToCart = { qty, addToCartResult -> cartViewModel.addToCart(p.id, quantity = qty, onResult = addToCartResult) },
            onAddWithVariations = { qty, attrs, addToCartResult ->
                cartViewModel.addToCart(p.id, quantity = qty, variation = attrs, onResult = addToCartResult)
            },
        )
    }
}
