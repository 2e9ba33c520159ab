package com.mitatra.app.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that index
class OrdersItemsDefault2(val key: Function1<Any?, Any>, val items: List<Any?>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = invoke(
	(value as Number).toInt()
    )
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    operator fun invoke(index: Int): Any? = key.invoke(items[index])
}
