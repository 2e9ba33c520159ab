/*
 * Shows one product from a list as a card 175 dp wide. Its tap and add-to-cart callbacks are
 * remembered per product and cart view model, so each recomposition reuses them.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.ProductCard
import com.mitatra.app.viewmodel.CartViewModel

/**
 * ProductCardItem — product card for one entry of a lazy list.
 */
@Composable
internal fun LazyItemScope.ProductCardItem(
    items: List<Product>,
    index: Int,
    onProductClick: (Product) -> Unit,
    cartViewModel: CartViewModel
) {
    // index must be within items, or this throws IndexOutOfBoundsException.
    val product = items[index]
    // Keyed on both the handler and the product, so a new handler or product builds a fresh
    // lambda.
    val cardClick = remember(onProductClick, product) { { onProductClick(product) } }
    val addCart = remember(cartViewModel, product) { AddToCartAction(cartViewModel, product) }
    // Shares keys with addCart, so both are rebuilt together.
    val quickAct = remember(cartViewModel, product) { AddToCartWithVariationAction(cartViewModel, product) }
    ProductCard(
        product      = product,
        onClick      = cardClick,
        onAddToCart  = addCart,
        onAddToCartVariation = quickAct,
        modifier     = Modifier.width(175.dp)
    )
}
