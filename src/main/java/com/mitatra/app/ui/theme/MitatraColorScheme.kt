package com.mitatra.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Mitatra color scheme with light and dark variants.
 */
data class MitatraColorScheme(
    val id: String,
    val name: String,
    val lightPrimary: Color,
    val lightSecondary: Color,
    val darkPrimary: Color,
    val darkSecondary: Color
)
