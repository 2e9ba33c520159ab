/*
 * Pairs a time text with its stripped form, both empty by default.
 */
package com.mitatra.app.data.model

data class IconicTimePart(
    val time: String = "",
    val stripped: String = ""
)
