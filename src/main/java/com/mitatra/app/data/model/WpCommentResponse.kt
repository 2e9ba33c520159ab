/*
 * Comment response holding an id, an optional status and untyped content.
 */
package com.mitatra.app.data.model

data class WpCommentResponse(
    val id: Int = 0,
    val status: String? = null,
    val content: Map<String, Any>? = null
)
