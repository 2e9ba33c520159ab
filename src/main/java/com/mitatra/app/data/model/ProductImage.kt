/*
 * Holds one product image, with an optional name and alt text.
 */
package com.mitatra.app.data.model

data class ProductImage(
    val id: Int,
    val src: String,
    val thumbnail: String,
    val name: String?,
    val alt: String?
)
