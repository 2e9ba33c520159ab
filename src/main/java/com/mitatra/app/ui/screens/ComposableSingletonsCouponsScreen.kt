/*
 * Keeps the coupons screen's fixed composable lambdas as properties of one object, so each is made
 * once and reused.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsCouponsScreen {

    /**
     * The RowScope receiver lets this lambda fill a content slot that lays its children out in a
     * row, such as a button's.
     */
    val backButtonContent: @Composable RowScope.() -> Unit =
        {
            Text("‹ Back")
        }

    val refreshIcon: @Composable () -> Unit =
        {
            Icon(Icons.Default.Refresh, contentDescription = null)
        }

    /**
     * Unlike the refresh icon, this one has a content description, so screen readers announce it.
     */
    val copyIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = "Copy code",
                tint = MaterialTheme.colorScheme.primary,
            )
        }
}
