/*
 * Downloads a chosen release and streams its progress values into progressState as they arrive.
 * When the download ends, a non-null file opens the install dialog and a null file records a retry
 * message.
 */
package com.mitatra.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.mitatra.app.util.AppUpdateManager

internal class UpdateCheckCardDownloadCoroutine(
    private val context: Context,
    private val target: AppUpdateManager.Release,
    private val progressState: MutableIntState,
    private val downloadingState: MutableState<Boolean>,
    private val subtitleState: MutableState<String>,
    private val showDialogState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
) {
    suspend fun execute() {
        val file = AppUpdateManager.download(context, target) { progress ->
            progressState.intValue = progress
        }
        // This is cleared before branching, so the downloading indicator stops on both outcomes.
        downloadingState.value = false
        if (file != null) {
            subtitleState.value = "Update downloaded • Install now"
            // Only a successful download opens the dialog, and a failure leaves it unchanged.
            showDialogState.value = true
        } else {
            errorState.value = "Download failed. Please tap to retry."
        }
    }
}
