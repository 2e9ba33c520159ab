/*
 * Fixed ARGB colors for the app: brand greens, orange and amber accents, a peach bottom-bar tone,
 * and neutral light-theme surface, text, error and border colors.
 */
package com.mitatra.app.ui.theme

import androidx.compose.ui.graphics.Color

val MitatraGreen = Color(0xFF1B7A43)
val MitatraGreenDark = Color(0xFF0F4A28)
val MitatraLogoOrange = Color(0xFFF07C1E)
val MitatraAmber = Color(0xFFD99A3E)
val BottomNavPeach = Color(0xFFFBD9AA)

val BackgroundLight = Color(0xFFFFFFFF)
val SurfaceLight = Color(0xFFFFFFFF)
val TextPrimary = Color(0xFF1C1C1C)
val TextSecondary = Color(0xFF6E6E6E)
val ErrorRed = Color(0xFFD64545)
val BorderGray = Color(0xFFE0E0E0)
