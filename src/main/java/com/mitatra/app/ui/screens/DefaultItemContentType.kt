/*
 * Content-type function that gives every item the same null type.
 */
package com.mitatra.app.ui.screens

internal object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
