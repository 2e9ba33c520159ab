/*
 * Holds a category record; parent, count and image have defaults.
 */
package com.mitatra.app.data.model

data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val parent: Int = 0,
    val count: Int = 0,
    val image: CategoryImage? = null
)
