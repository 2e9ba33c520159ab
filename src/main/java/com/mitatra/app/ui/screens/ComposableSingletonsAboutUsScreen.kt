/*
 * Holds fixed composable lambdas for the about-us screen: a title, a back arrow, and the icons and
 * one text glyph shown beside its rows and actions. Each lambda takes no parameters, so it fits
 * any `@Composable () -> Unit` slot. Each is created once with the object and reused on every
 * access. Colours come either from hard-coded values or from MaterialTheme at composition time.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsAboutUsScreen {
    internal val title: @Composable () -> Unit = {
     Text(
      text = "About Us"
     )
    }

    /**
     * Only this icon has a contentDescription. The others pass null, which marks them as
     * decorative so accessibility services skip them.
     */
    internal val backIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back"
     )
    }

    internal val languageIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.Default.Language,
      contentDescription = null,
      modifier = Modifier.size(24.dp),
      tint = MaterialTheme.colorScheme.primary
     )
    }

    /**
     * Drawn as bold Text rather than an Icon, so its 25.sp size grows with the user's font scale,
     * while the dp-sized icons stay fixed.
     */
    internal val facebookGlyph: @Composable () -> Unit = {
     Text(
      text = "f",
      color = Color(0xFF1877F2),
      fontSize = 25.sp,
      fontWeight = FontWeight.Bold
     )
    }

    internal val whatsAppIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.AutoMirrored.Filled.Chat,
      contentDescription = null,
      modifier = Modifier.size(24.dp),
      tint = Color(0xFF25D366)
     )
    }

    internal val emailIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.Default.Email,
      contentDescription = null,
      modifier = Modifier.size(23.dp),
      tint = Color(0xFF4A6FA5)
     )
    }

    internal val privacyPolicyIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.Default.Security,
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = Color(0xFF3BAA58)
     )
    }

    /**
     * Like languageIcon and shareIcon, this reads the primary colour from the current
     * MaterialTheme, so it follows theme changes; the icons with literal Color values do not.
     */
    internal val refundPolicyIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.Default.Replay,
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary
     )
    }

    internal val shareIcon: @Composable () -> Unit = {
     Icon(
      imageVector = Icons.Default.Share,
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary
     )
    }
}
