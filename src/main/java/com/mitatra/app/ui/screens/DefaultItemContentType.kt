package com.mitatra.app.ui.screens

/**
 * Returns null for every item, so all items share one content type.
 */
internal object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
