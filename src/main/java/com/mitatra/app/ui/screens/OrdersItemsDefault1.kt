package com.mitatra.app.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Default content type for the order list items: none
class OrdersItemsDefault1 : Lambda<Void?>(1), Function1<Any?, Void?> {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(value: Any?): Void? = null

    companion object {
        @JvmField
        val INSTANCE = OrdersItemsDefault1()
    }
}
