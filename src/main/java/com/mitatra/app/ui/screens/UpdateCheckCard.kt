/*
 * Keeps the update flow in remembered state holders and passes the holders themselves to separate
 * coroutine objects. One runs on first composition, one runs a manual check, one downloads, and
 * one fetches again before installing. A tap on the card chooses among them by what release holds.
 * The dialog reads the same release and the cached APK to install. checking and downloading keep
 * the card from taking taps while a job holds the state.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.util.AppUpdateManager
import kotlinx.coroutines.launch

/**
 * The settings card for app updates. It checks once when shown; a tap checks again, downloads a
 * newer release with progress, or offers to install the one already downloaded.
 */
@Composable
fun UpdateCheckCard() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val release = remember { mutableStateOf<AppUpdateManager.Release?>(null) }
    // Starts true, so from the first frame the card shows the checking text and ignores taps.
    val checking = remember { mutableStateOf(true) }
    val subtitle = remember { mutableStateOf("Version 2.0.6") }
    val showDialog = remember { mutableStateOf(false) }
    val progress = remember { mutableIntStateOf(0) }
    val downloading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once when the card enters composition. It receives the holders
    // rather than their values, so it can update them.
    LaunchedEffect(Unit) { UpdateCheckCardUpToDateCoroutine(release, checking, subtitle).execute() }

    Surface(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !checking.value && !downloading.value) {
            error.value = ""
            val target = release.value
            // Example: with no release known, a tap checks again. With a release whose versionCode
            // is above the cached one, a tap downloads it. Otherwise the tap only opens the
            // install dialog.
            when {
                target == null -> {
                    checking.value = true
                    scope.launch { UpdateCheckCardCheckCoroutine(context, release, checking, subtitle, showDialog).execute() }
                }
                // The release is compared with the cached download's version, not the installed
                // app's, so a release already downloaded is not fetched a second time.
                target.versionCode > AppUpdateManager.cachedVersion(context) -> {
                    // Reset before the download flag turns on, so the bar never starts at the last
                    // download's percentage.
                    progress.intValue = 0
                    downloading.value = true
                    scope.launch { UpdateCheckCardDownloadCoroutine(context, target, progress, downloading, subtitle, showDialog, error).execute() }
                }
                else -> showDialog.value = true
            }
        },
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("App update", fontWeight = FontWeight.SemiBold)
            Text(if (checking.value) "Checking for updates…" else subtitle.value, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (downloading.value) {
                // progress is a whole percentage; a value of 37 fills 0.37 of the bar.
                LinearProgressIndicator(progress = { progress.intValue / 100f }, modifier = Modifier.fillMaxWidth())
                Text("Downloading… ${progress.intValue}%", fontSize = 12.sp)
            }
            if (error.value.isNotEmpty()) Text(error.value, fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
        }
    }

    // Read once per composition, so the dialog text and the install branch use the same release.
    val target = release.value
    if (showDialog.value) AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text("Update ready to install") },
        text = { Text(target?.let { "Version ${it.versionName} has been downloaded." } ?: "A downloaded update is ready on this device.") },
        confirmButton = {
            TextButton(onClick = {
                showDialog.value = false
                val apk = AppUpdateManager.cachedApk(context)
                // The downloaded file is installed as it is; when it has gone from the cache, the
                // release is fetched again first.
                if (apk != null) {
                    try {
                        AppUpdateManager.install(context, apk)
                    } catch (e: Exception) {
                        error.value = "Download complete. Tap Install update to continue."
                    }
                } else if (target != null) {
                    // With no cached APK but a known release, install goes through a fresh
                    // download. With neither, the button only closes the dialog.
                    progress.intValue = 0
                    downloading.value = true
                    scope.launch { UpdateCheckCardInstallCoroutine(context, target, progress, downloading, subtitle, error).execute() }
                }
            }) { Text("Install update") }
        },
        dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("Later") } }
    )
}
