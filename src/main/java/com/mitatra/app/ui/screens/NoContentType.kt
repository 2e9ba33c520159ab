/*
 * Content-type function that ignores its item and always returns null.
 */
package com.mitatra.app.ui.screens

object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
