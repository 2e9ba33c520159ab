/*
 * Turns a content type function that takes an item into one that takes an index into items.
 */
package com.mitatra.app.ui.screens

internal class RandomProductsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index ->
    contentType(items[index])
}
