package com.mitatra.app.ui.screens

import kotlin.jvm.internal.Lambda

class ItemsContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) :
    Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * Content type of the item at p1, letting the grid reuse compositions per type.
     */
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
