package com.mitatra.app.ui.screens

// Maps a list index to the content type of the item at that index
class OrdersItemContentTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Any?) -> Any? {
    /**
     * Any Number is accepted; toInt truncates, so 2.9 reads item 2.
     */
    override fun invoke(value: Any?): Any? = invoke(
        (value as Number).toInt()
    )
    operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
