package com.mitatra.app.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

// ─────────────────────────────────────────────────────────────────────────────
// Quick action data holder
// ─────────────────────────────────────────────────────────────────────────────

/**
 * QuickAction — a labelled icon with a tap action.
 *
 * @param label  Short display label.
 * @param icon   Icon to display.
 * @param action Lambda invoked on tap.
 */
internal data class QuickAction(
    val label: String,
    val icon: ImageVector,
    val action: () -> Unit
)
