/*
 * Holds one product review; every field but id has a default, with rating zero and the rest null.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class ProductReview(
    val id: Int,
    val date: String? = null,
    val reviewer: String? = null,
    @SerializedName("reviewer_avatar_urls") val reviewerAvatarUrls: Map<String, String>? = null,
    val rating: Int = 0,
    val review: String? = null
)
