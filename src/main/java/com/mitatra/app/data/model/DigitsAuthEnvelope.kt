/*
 * Wraps auth data with a nullable success flag; either may be absent.
 */
package com.mitatra.app.data.model

data class DigitsAuthEnvelope(
    val success: Boolean? = null,
    val data: DigitsAuthData? = null
)
