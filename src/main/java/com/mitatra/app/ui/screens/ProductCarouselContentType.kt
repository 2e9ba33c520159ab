/*
 * Maps a lazy list index to a content type by applying contentType to the product at that index.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product

internal class ProductCarouselContentType(private val contentType: (Product) -> Any, private val items: List<Product>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return contentType(items[i])
    }
}
