package com.mitatra.app.ui.screens

import kotlin.jvm.internal.Lambda

class ItemsKeyLambda(private val key: Function1<Any?, Any?>, private val items: List<Any?>) :
    Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * Maps a grid index to its item's key; an index outside items throws.
     */
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
