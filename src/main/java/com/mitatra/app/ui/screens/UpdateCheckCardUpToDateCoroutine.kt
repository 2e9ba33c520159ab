/*
 * Re-checks for a release and updates the subtitle. Any non-null release counts as available here,
 * with no comparison against the cached version.
 */
package com.mitatra.app.ui.screens

import androidx.compose.runtime.MutableState

import com.mitatra.app.util.AppUpdateManager

internal class UpdateCheckCardUpToDateCoroutine(
    private val releaseState: MutableState<AppUpdateManager.Release?>,
    private val checkingState: MutableState<Boolean>,
    private val subtitleState: MutableState<String>,
) {
    suspend fun execute() {
        val release = AppUpdateManager.check()
        releaseState.value = release
        checkingState.value = false
        subtitleState.value =
            if (release != null) "Update available • Download now"
            else "Version 2.0.6 • Up to date"
    }
}
