/*
 * Adapts a per-item key function into the index-based form a lazy grid calls.
 */
package com.mitatra.app.ui.screens

class ItemsKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
