/*
 * Stateless full-screen message shown when there is no connection, with a centered icon, a title
 * and a hint. The caller owns both the loading flag and the retry action.
 */
package com.mitatra.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun OfflineConnectionScreen(
    isLoading: Boolean,
    onRetry: () -> Unit
) {
    // fillMaxSize with Center arrangement places the group in the middle of the available space,
    // and the 32 dp padding keeps wrapped text off the screen edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Filled.CloudOff,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        // The spacing is 20, 10 and 24 dp between the icon, title, hint and action.
        Spacer(Modifier.height(20.dp))
        Text(
            text = "No Internet Connection",
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Please check your Wi-Fi or mobile data connection.",
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        // While loading, the spinner replaces the button, so onRetry cannot fire again until the
        // caller sets isLoading back to false.
        if (isLoading) {
            CircularProgressIndicator()
        } else {
            Button(onClick = onRetry) {
                Text("Retry")
            }
        }
    }
}
