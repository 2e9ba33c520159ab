/*
 * Turns a per-item content-type function into an index-based one by fetching items[i] first.
 */
package com.mitatra.app.ui.screens

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
