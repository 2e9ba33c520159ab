/*
 * OTP payload that can carry its text under message or msg.
 */
package com.mitatra.app.data.model

data class DigitsOtpData(
    val message: String? = null,
    val msg: String? = null
)
