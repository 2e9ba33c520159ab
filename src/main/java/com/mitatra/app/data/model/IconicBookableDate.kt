/*
 * One bookable date in several forms; the timestamp and database values may be null.
 */
package com.mitatra.app.data.model

data class IconicBookableDate(
    val formatted: String = "",
    val ymd: String = "",
    val timestamp: Long? = null,
    val database: String? = null
)
