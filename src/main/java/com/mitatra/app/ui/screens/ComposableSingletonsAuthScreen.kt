/*
 * Keeps the auth screen's fixed composable lambdas as properties of one object, so each lambda is
 * created once and the same instance is reused wherever the screen needs it. They take no
 * parameters and read only the theme and config constants.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitatra.app.ui.components.MitatraLogo
import com.mitatra.app.util.AppConfig

internal object ComposableSingletonsAuthScreen {

    val logo: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(34.dp, 18.dp)) {
            MitatraLogo()
        }
    }

    /**
     * The color comes from AppConfig as a packed ARGB value, and maxLines = 1 keeps the message on
     * a single line, cutting it off when the width is too small.
     */
    val passwordResetSuccessMessage: @Composable () -> Unit = {
        Text(
            text = "পাসওয়ার্ড রিসেট সফল হয়েছে",
            modifier = Modifier.padding(14.dp, 10.dp),
            color = Color(AppConfig.PasswordResetTheme.SUCCESS_TEXT_ARGB),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }

    /**
     * With a null contentDescription, accessibility services skip this icon.
     */
    val passwordIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(20.dp),
        )
    }
}
