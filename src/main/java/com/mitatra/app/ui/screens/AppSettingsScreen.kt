package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.OneSignalManager
import com.mitatra.app.ui.theme.MitatraColorSchemes

/**
 * Theme, colour scheme, notifications and app updates. The theme values come from and go back to
 * the caller, which keeps them in AppSettingsStore.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSettingsScreen(
    isDarkTheme: Boolean,
    colorSchemeId: String,
    onDarkThemeChange: (Boolean) -> Unit,
    onColorSchemeChange: (String) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("App Settings", fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { IconButton(onClick = onBack) { Text("‹") } }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Dark theme", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                Switch(checked = isDarkTheme, onCheckedChange = onDarkThemeChange)
            }
            Text("Colour scheme", fontWeight = FontWeight.SemiBold)
            MitatraColorSchemes.forEach { scheme ->
                Row(
                    Modifier.fillMaxWidth().clickable { onColorSchemeChange(scheme.id) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = scheme.id == colorSchemeId, onClick = { onColorSchemeChange(scheme.id) })
                    Box(Modifier.size(18.dp).background(if (isDarkTheme) scheme.darkPrimary else scheme.lightPrimary, CircleShape))
                    Spacer(Modifier.width(10.dp))
                    Text(scheme.displayName)
                }
            }
            Text("Notifications", fontWeight = FontWeight.SemiBold)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (OneSignalManager.isNotificationPermissionGranted()) "Notifications are on" else "Notifications are off",
                    Modifier.weight(1f),
                    fontSize = 13.sp
                )
                TextButton(onClick = { OneSignalManager.openNotificationSettings(context) }) { Text("Open settings") }
            }
            UpdateCheckCard()
        }
    }
}
