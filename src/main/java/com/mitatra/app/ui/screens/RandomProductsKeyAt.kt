/*
 * Turns a key function that takes an item into one that takes an index into items.
 */
package com.mitatra.app.ui.screens

internal class RandomProductsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index ->
    key(items[index])
}
