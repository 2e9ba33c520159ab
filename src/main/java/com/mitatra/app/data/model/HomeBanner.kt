/*
 * Holds a banner's image address and the address it links to, both empty by default.
 */
package com.mitatra.app.data.model

data class HomeBanner(
    val imageUrl: String = "",
    val linkUrl: String = ""
)
