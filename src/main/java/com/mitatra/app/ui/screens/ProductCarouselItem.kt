/*
 * Draws one fixed-width card for a horizontal product carousel, using the product at the lazy item
 * index. The product's id is bound into the click and add-to-cart callbacks supplied by the
 * caller.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.ProductCard

/**
 * isNewProducts is passed unchanged to every card as isNewProductsSection.
 */
internal class ProductCarouselItem(
    private val items: List<Product>,
    private val onProductClick: (Int) -> Unit,
    private val onAddToCart: (Int, Int, (Boolean) -> Unit) -> Unit,
    private val onAddToCartVariation: (Int, Int, List<CartVariationAttribute>, (Boolean) -> Unit) -> Unit,
    private val isNewProducts: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val product = items[i]
        // The card reports only the quantity, or the base and variation data, so the product id is
        // added here before the caller's callbacks run. The onResult callback is passed through
        // unchanged.
        ProductCard(
            product = product,
            onClick = { onProductClick(product.id) },
            onAddToCart = { qty, onResult -> onAddToCart(product.id, qty, onResult) },
            onAddToCartVariation = { base, variation, onResult ->
                onAddToCartVariation(product.id, base, variation, onResult)
            },
            modifier = Modifier.width(172.dp),
            isNewProductsSection = isNewProducts
        )
    }
}
