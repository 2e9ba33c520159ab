/*
 * Maps a lazy list index to a stable key by applying key to the product at that index.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product

internal class ProductCarouselKey(private val key: (Product) -> Any, private val items: List<Product>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
