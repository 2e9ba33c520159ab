/*
 * Immutable snapshot of the authentication screens' state; every field is a val, so changes are
 * made through copy().
 */
package com.mitatra.app.viewmodel

/**
 * Defaults start at the password-login step with the +880 country code, no error and nothing
 * loading.
 */
data class AuthUiState(
    val step: AuthStep = AuthStep.PASSWORD_LOGIN,
    val countryCode: String = "+880",
    val phone: String = "",
    val contact: String = "",
    val otp: String = "",
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val resendSecondsLeft: Int = 0,
    val isLoggedIn: Boolean = false,
    val registrationCompleted: Boolean = false,
    val passwordResetSuccess: Boolean = false,
    val loggedInName: String? = null,
    val loggedInPhone: String? = null,
)
