package com.mitatra.app.ui.screens

// Maps a list index to the key of the item at that index
class OrdersItemKeyAt(val key: (Any?) -> Any, val items: List<Any?>) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = invoke(
        (value as Number).toInt()
    )
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    operator fun invoke(index: Int): Any? = key.invoke(items[index])
}
