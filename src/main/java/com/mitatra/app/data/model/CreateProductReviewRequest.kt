/*
 * Review creation payload; Gson emits authorEmail as author_email, and meta defaults to an empty
 * map.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class CreateProductReviewRequest(
    val post: Int,
    val content: String,
    val author: String,
    @SerializedName("author_email")
    val authorEmail: String,
    val meta: Map<String, Any> = emptyMap()
)
