/*
 * OTP envelope; the text may appear at top level or inside data.
 */
package com.mitatra.app.data.model

data class DigitsOtpEnvelope(
    val success: Boolean? = null,
    val message: String? = null,
    val msg: String? = null,
    val data: DigitsOtpData? = null
)
