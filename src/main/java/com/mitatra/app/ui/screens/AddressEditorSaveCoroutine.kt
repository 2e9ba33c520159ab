/*
 * Saves an edited address to the user's WordPress profile and reflects the outcome in Compose
 * state. execute sends one profile update through the repository and then takes one of two paths.
 * Both paths clear savingState. Success also caches the address in the session and dismisses the
 * editor. Error shows the server message instead.
 */
package com.mitatra.app.ui.screens

import androidx.compose.runtime.MutableState

import com.mitatra.app.data.model.WpUserUpdate
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository

internal class AddressEditorSaveCoroutine(
    private val repo: AuthRepository,
    private val onDismiss: () -> Unit,
    private val addressState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
) {
    suspend fun execute() {
        // The same address is stored as billing and shipping, under plain and underscore-prefixed keys
        val update = WpUserUpdate(
            meta = mapOf(
                "billing_address_1" to addressState.value,
                "shipping_address_1" to addressState.value,
                "_billing_address_1" to addressState.value,
                "_shipping_address_1" to addressState.value,
            ),
        )
        when (val result = repo.updateWordPressProfile(update)) {
            is ApiResult.Success -> {
                // The session copy changes only after the server accepts the update, so a failed
                // save keeps the previously saved address.
                repo.session.savedAddress = addressState.value
                savingState.value = false
                onDismiss()
            }

            is ApiResult.Error -> {
                // The editor stays open on error, so the user sees this message and can retry.
                messageState.value = result.message
                savingState.value = false
            }
        }
    }
}
