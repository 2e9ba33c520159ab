package com.mitatra.app.data.repository

/**
 * Why an OTP is requested; apiValue is sent as the Digits `type` field of send, resend and verify.
 */
enum class OtpPurpose(val apiValue: String) {
    LOGIN("login"),
    REGISTER("register"),
    UPDATE("update"),
    RESET_PASSWORD("resetpass")
}
