/*
 * Image data for a category; each field has a default.
 */
package com.mitatra.app.data.model

data class CategoryImage(
    val id: Int = 0,
    val src: String? = null,
    val thumbnail: String? = null,
    val name: String? = null,
    val alt: String? = null
)
