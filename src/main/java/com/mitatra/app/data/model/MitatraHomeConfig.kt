/*
 * Banner list plus an autoplay interval in milliseconds, defaulting to 5000.
 */
package com.mitatra.app.data.model

data class MitatraHomeConfig(
    val banners: List<HomeBanner> = emptyList(),
    val autoplayMs: Long = 5000
)
