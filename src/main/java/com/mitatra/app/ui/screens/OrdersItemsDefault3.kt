package com.mitatra.app.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that index
class OrdersItemsDefault3(val contentType: Function1<Any?, Any?>, val items: List<Any?>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Any Number is accepted; toInt truncates, so 2.9 reads item 2.
     */
    override fun invoke(value: Any?): Any? = invoke(
	(value as Number).toInt()
    )
    operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
