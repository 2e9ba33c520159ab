package com.mitatra.app.ui.components

/**
 * Content-type lambda that returns null for every item, whatever its value.
 */
internal object CategoryDrawerContentNullContentType : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
