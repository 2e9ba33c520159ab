/*
 * Draws a full-width strip in the secondary container colour, with the notice on the left and a
 * Settings text button on the right. The click goes straight to onOpenSettings; this composable
 * decides nothing itself.
 */
package com.mitatra.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown above the app by MainActivity when notification permission was refused; the button opens
 * the system notification settings.
 */
@Composable
fun NotificationPermissionBanner(onOpenSettings: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text only the width the button leaves, so a long notice wraps
            // instead of pushing the button off the row.
            Text(
                text = "Notifications are off: turn them on for order updates.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = onOpenSettings) { Text("Settings") }
        }
    }
}
