package com.mitatra.app.ui.theme

import androidx.compose.material3.Typography

/**
 * The Material 3 type scale as it comes; MitatraTheme passes it to MaterialTheme.
 */
val MitatraTypography = Typography()
