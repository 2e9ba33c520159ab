package com.mitatra.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.mitatra.app.util.AppUpdateManager

internal class UpdateCheckCardCheckCoroutine(
    private val context: Context,
    private val releaseState: MutableState<AppUpdateManager.Release?>,
    private val checkingState: MutableState<Boolean>,
    private val subtitleState: MutableState<String>,
    private val showDialogState: MutableState<Boolean>,
) {
    suspend fun execute() {
        val release = AppUpdateManager.check()
        releaseState.value = release
        // Checking is cleared whatever the result, so the spinner stops even when no release is
        // found.
        checkingState.value = false
        // A release counts as new only if its versionCode is above the cached one; a null release
        // means none was found, so the app is up to date.
        if (release == null) {
            subtitleState.value = "Version 2.0.6 • Up to date"
        } else if (release.versionCode > AppUpdateManager.cachedVersion(context)) {
            subtitleState.value = "Update available • Download now"
        } else {
            subtitleState.value = "Update downloaded • Install now"
            showDialogState.value = true
        }
    }
}
