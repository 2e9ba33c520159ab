/*
 * Resolves a list index to the key of the item there.
 */
package com.mitatra.app.ui.screens

class ItemKeyAtInner(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])

}
