/*
 * Waits 180 milliseconds, then asks the requester to bring its target into view.
 */
package com.mitatra.app.ui.screens

internal suspend fun androidx.compose.foundation.relocation.BringIntoViewRequester.bringAuthFieldIntoView() {
    kotlinx.coroutines.delay(180)
    bringIntoView()
}
