/*
 * Exposes the auth view model's resendOtp action as a no-argument callback.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.AuthViewModel

internal class ResendOtpReference(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.resendOtp()
    }
}
