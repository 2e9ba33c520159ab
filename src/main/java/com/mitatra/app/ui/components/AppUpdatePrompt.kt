/*
 * Shows a modal update dialog: on first composition it removes a cached APK whose install has
 * finished, asks AppUpdateManager for the latest release and decides whether to reveal the prompt.
 * The dialog then either installs an APK already cached on the device or downloads the release
 * with live progress and installs it. Remembered state is shared between the launch effect, the
 * dialog body and the button callbacks. The effect sets release before showing, so the dialog
 * first appears with the check result already in place.
 */
package com.mitatra.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.mitatra.app.util.AppUpdateManager

import kotlinx.coroutines.launch

/**
 * Update nudge. Checks for a newer release in the background on launch and,
 * if one exists (or an update cached in a previous session is still waiting
 * to be installed), offers to download and install it.
 */
@Composable
fun AppUpdatePrompt() {
    // Every AppUpdateManager call takes this context for cache lookup, download and install.
    val context = LocalContext.current
    // The scope is tied to this composition, so a running download coroutine is cancelled if the
    // prompt leaves composition.
    val scope = rememberCoroutineScope()

    var checking by remember { mutableStateOf(true) }
    // Stays null both before the check and when the check returns nothing; the dialog treats null
    // as having only a cached APK to offer.
    var release by remember { mutableStateOf<AppUpdateManager.Release?>(null) }
    var showing by remember { mutableStateOf(false) }
    var downloading by remember { mutableStateOf(false) }
    // Read as a percentage: divided by 100 for the bar and compared with 100 to swap in the check
    // icon.
    var progress by remember { mutableIntStateOf(0) }
    var error by remember { mutableStateOf(false) }

    // Keyed on Unit, so the check runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        // Housekeeping: drop a cached APK once the install has finished.
        AppUpdateManager.clearIfInstalled(context)
        // Read after clearIfInstalled so an APK that is already installed is not counted as
        // pending.
        val cached = AppUpdateManager.cachedApk(context)
        val latest = AppUpdateManager.check()
        release = latest
        // With no cached APK this is 0, so any latest release with a positive versionCode passes
        // the first condition below.
        val cachedVersion = if (cached != null) AppUpdateManager.cachedVersion(context) else 0
        // Reveal the prompt if the check finds a build newer than the cached
        // one, or if an update cached in a previous session hasn't been
        // installed yet.
        val pendingCached = cached != null &&
            cachedVersion > AppUpdateManager.currentVersion()
        // The last two conditions together reduce to pendingCached. Example with current 10 and
        // cached 12: latest 13 shows via the first branch, latest 12 via the third, and no release
        // via the second. With a stale cache of 9 and no release, nothing is shown.
        if ((latest != null && latest.versionCode > cachedVersion)
            || (pendingCached && latest == null)
            || (pendingCached && latest != null &&
                latest.versionCode <= cachedVersion)
        ) {
            showing = true
        }
        checking = false
    }

    // Nothing is drawn until the effect decides to reveal the prompt.
    if (!showing) return

    // A local val allows smart casts that the delegated var would not.
    val current = release

    // Back presses and outside taps are ignored.
    Dialog(onDismissRequest = { /* only the buttons close the dialog */ }) {
        Surface(
            shape = RoundedCornerShape(28.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
        ) {
            Column(
                Modifier.fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The check icon appears only while downloading is still true at 100 percent,
                // because downloading is reset as soon as download returns.
                Icon(
                    if (downloading && progress == 100) Icons.Filled.CheckCircle else Icons.Filled.AutoAwesome,
                    null,
                    Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.height(12.dp))
                // Repeats the install-branch test used for the buttons, so the title and the
                // primary button agree.
                Text(
                    if (AppUpdateManager.cachedApk(context) != null &&
                        AppUpdateManager.cachedVersion(context) > AppUpdateManager.currentVersion() &&
                        (release == null || release!!.versionCode <= AppUpdateManager.cachedVersion(context))
                    ) "Update ready to install" else "A fresh Mitatra is here",
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    current?.let { "Version ${it.versionName} is available." }
                        ?: "A downloaded update is ready on this device.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                current?.notes?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, style = MaterialTheme.typography.bodySmall)
                }
                if (downloading) {
                    Spacer(Modifier.height(16.dp))
                    LinearProgressIndicator(
                        progress = { progress / 100f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text("Downloading… $progress%", Modifier.padding(top = 6.dp))
                }
                if (error) {
                    Text(
                        "Could not download the update. Please try again.",
                        Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                Spacer(Modifier.height(20.dp))

                // Re-read on every recomposition, so the buttons reflect the cache as it is now
                // rather than at launch.
                val cached = AppUpdateManager.cachedApk(context)
                val cachedVersion = if (cached != null) AppUpdateManager.cachedVersion(context) else 0
                // There is no else branch, so when neither case matches, only "Later" can appear.
                when {
                    // A newer APK is already on the device and nothing newer is out → install it.
                    cached != null && cachedVersion > AppUpdateManager.currentVersion() &&
                        (current == null || current.versionCode <= cachedVersion) -> Button(
                        onClick = {
                            try {
                                // Install failures are caught and shown through the error text
                                // instead of crashing.
                                AppUpdateManager.install(context, cached)
                            } catch (e: Exception) {
                                error = true
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Install") }

                    // Newer build available and not yet downloaded → fetch it.
                    current != null -> Button(
                        onClick = {
                            downloading = true; error = false
                            scope.launch {
                                // Each progress callback writes state and recomposes the bar; a
                                // null result is treated as a failed download.
                                val f = AppUpdateManager.download(context, current) { progress = it }
                                // Cleared before installing, so the button and "Later" are enabled
                                // again whatever the outcome.
                                downloading = false
                                if (f != null) {
                                    try { AppUpdateManager.install(context, f) } catch (_: Exception) { error = true }
                                } else error = true
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !downloading,
                    ) { Text(if (downloading) "Downloading…" else "Download update") }
                }

                // "Later" is hidden for required updates and while a download runs.
                val canDismiss = !(current?.required == true) && !downloading
                // Tapping "Later" only hides the dialog for this composition; the check runs again
                // on the next entry.
                if (canDismiss) {
                    TextButton(
                        onClick = { showing = false },
                        Modifier.padding(top = 4.dp),
                    ) { Text("Later") }
                }
            }
        }
    }
}
