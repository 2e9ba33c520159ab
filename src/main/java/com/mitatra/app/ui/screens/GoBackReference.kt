/*
 * Exposes the auth view model's goBack action as a no-argument callback.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.AuthViewModel

internal class GoBackReference(
    private val viewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.goBack()
    }
}
