/*
 * Verification response whose four fields are all nullable and may be missing.
 */
package com.mitatra.app.data.model

data class DigitsVerifyOtpResponse(
    val accountkit: Int? = null,
    val firebase: Int? = null,
    val code: String? = null,
    val message: String? = null
)
