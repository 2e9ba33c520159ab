/*
 * Downloads a release and installs it straight away, reporting progress and outcome through
 * Compose state. Unlike the download-only flow, it opens no dialog and calls
 * AppUpdateManager.install as soon as a file exists.
 */
package com.mitatra.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.mitatra.app.util.AppUpdateManager

internal class UpdateCheckCardInstallCoroutine(
    private val context: Context,
    private val release: AppUpdateManager.Release,
    private val progressState: MutableIntState,
    private val downloadingState: MutableState<Boolean>,
    private val subtitleState: MutableState<String>,
    private val errorState: MutableState<String>,
) {
    suspend fun execute() {
        val file = AppUpdateManager.download(context, release) { progress ->
            progressState.intValue = progress
        }
        downloadingState.value = false
        if (file != null) {
            subtitleState.value = "Update downloaded • Install now"
            try {
                // If install throws, the file is already on disk, so the message points the user
                // to the install action instead of a new download.
                AppUpdateManager.install(context, file)
            } catch (error: Exception) {
                errorState.value = "Download complete. Tap Install update to continue."
            }
        } else {
            errorState.value = "Download failed. Please try again."
        }
    }
}
