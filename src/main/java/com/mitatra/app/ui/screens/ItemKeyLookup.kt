/*
 * Index-based key lookup that fetches items[i] and passes it to the key function.
 */
package com.mitatra.app.ui.screens

internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
