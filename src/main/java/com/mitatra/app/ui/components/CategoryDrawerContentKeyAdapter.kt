/*
 * Turns a lazy-list index into a key by applying key to the item at that index.
 */
package com.mitatra.app.ui.components

internal class CategoryDrawerContentKeyAdapter(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
