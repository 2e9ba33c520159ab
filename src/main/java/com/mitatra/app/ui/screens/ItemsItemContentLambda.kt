package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.ProductCard
import com.mitatra.app.viewmodel.CartViewModel

/**
 * Draws one ProductCard per grid cell, with click and cart callbacks bound to that cell's product.
 */
class ItemsItemContentLambda(
    private val items: List<Any?>,
    private val onProductClick: (Int) -> Unit,
    private val cartViewModel: CartViewModel
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every element of items must be a Product, or this cast throws.
        ProductItem(items[index] as Product, onProductClick, cartViewModel)
    }
}

/**
 * One AllProductsScreen grid cell: a ProductCard whose click and cart callbacks are bound to
 * product.
 */
@Composable
internal fun ProductItem(
    product: Product,
    onProductClick: (Int) -> Unit,
    cartViewModel: CartViewModel
) {
    // Each remember keeps its callback across recompositions, so ProductCard gets the same
    // instance until its inputs change.
    val onClick = remember(onProductClick, product) { ProductClickAction(onProductClick, product) }
    // Rebuilt whenever cartViewModel or product is a different instance.
    val onAddToCart = remember(cartViewModel, product) { AddToCartAction(cartViewModel, product) }
    val onAddToCartWithVariation = remember(cartViewModel, product) {
        AddToCartWithVariationAction(cartViewModel, product)
    }
    ProductCard(
        product,
        onClick,
        onAddToCart,
        onAddToCartWithVariation
    )
}
