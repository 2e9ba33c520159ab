package com.mitatra.app.ui.screens

class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Content type of the item at index, letting the grid reuse compositions per type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
