/*
 * Names each authentication step; reordering entries changes their ordinal values.
 */
package com.mitatra.app.viewmodel

enum class AuthStep {
    LOGIN_CONTACT,
    LOGIN_OTP,
    PASSWORD_LOGIN,
    REGISTER,
    REGISTER_OTP,
    FORGOT_PASSWORD,
    RESET_PASSWORD_OTP,
    RESET_PASSWORD_NEW
}
