/*
 * Renders one row of a product grid inside a lazy list. The item at index i is a pre-grouped list
 * of products, and each product is drawn as an equal-weight card. Each card's click is sent with
 * the product id to onProductClick, and its add-to-cart actions go with the id to cartViewModel.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.ProductCard
import com.mitatra.app.viewmodel.CartViewModel

/**
 * items holds products already grouped into rows, and the outer index is the lazy list item index;
 * the caller decides how many products go in each row.
 */
internal class HomeProductRowItem(
    private val items: List<List<Product>>,
    private val onProductClick: (Int) -> Unit,
    private val cartViewModel: CartViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An out-of-range i throws, so the lazy list's item count must match items.size.
        val rowProducts = items[i]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each card takes weight 1, so the cards in a row split the width equally; an empty
            // row draws an empty Row.
            rowProducts.forEach { product ->
                ProductCard(
                    product = product,
                    onClick = { onProductClick(product.id) },
                    onAddToCart = { qty, onResult -> cartViewModel.addToCart(product.id, qty, onResult = onResult) },
                    onAddToCartVariation = { base, variation, onResult ->
                        cartViewModel.addToCart(product.id, base, variation, onResult)
                    },
                    modifier = Modifier.weight(1f)
                )
            }
            // A lone product keeps half the row width instead of stretching.
            if (rowProducts.size == 1) {
                // On a 400dp screen, the card and spacer share 400 - 28 padding - 12 gap = 360dp,
                // so the card gets 180dp.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
