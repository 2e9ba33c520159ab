/*
 * Holds only whether a checked phone number exists, defaulting to false.
 */
package com.mitatra.app.data.model

data class PhoneCheckResponse(
    val exists: Boolean = false,
)
