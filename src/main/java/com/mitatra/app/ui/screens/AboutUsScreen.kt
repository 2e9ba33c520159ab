/*
 * Lays out a scrollable column under a top app bar: an optional shop name, the short description,
 * then four tappable rows built by one private helper. WhatsApp and sharing act through system
 * intents directly. The two policy rows only call back, leaving navigation to the caller. Each row
 * is a full-width click target with a leading icon and a label.
 */
package com.mitatra.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mitatra.app.openWhatsApp
import com.mitatra.app.util.AboutUsContent

/**
 * The shop's description and the ways to reach it: a WhatsApp chat, the two policies and sharing
 * the app. Only links with a target in the app are listed.
 */
@Composable
fun AboutUsScreen(
    onBack: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onRefundPolicyClick: () -> Unit
) {
    val context = LocalContext.current
    // The Scaffold padding is applied before scrolling and the side margins after it, so the
    // content scrolls within the area below the bar and keeps its margins inside the scroll.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsAboutUsScreen.title,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsAboutUsScreen.backIcon)
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // SHOP_NAME is blank for now, so only the description shows.
            if (AboutUsContent.SHOP_NAME.isNotBlank()) {
                Text(AboutUsContent.SHOP_NAME, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            }
            Text(AboutUsContent.SHORT_DESCRIPTION, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            // Uses the same helper as the bottom bar's WhatsApp tab, so both open the same chat
            // with the same greeting.
            AboutUsRow("WhatsApp", ComposableSingletonsAboutUsScreen.whatsAppIcon) { openWhatsApp(context) }
            HorizontalDivider()
            AboutUsRow("Privacy Policy", ComposableSingletonsAboutUsScreen.privacyPolicyIcon, onPrivacyPolicyClick)
            AboutUsRow("Refund Policy", ComposableSingletonsAboutUsScreen.refundPolicyIcon, onRefundPolicyClick)
            AboutUsRow("Share the app", ComposableSingletonsAboutUsScreen.shareIcon) {
                // Shares a plain-text link to the app's Play Store page, built from the running
                // package name. The null title lets the system show its default chooser heading.
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")
                context.startActivity(Intent.createChooser(send, null))
            }
        }
    }
}

/** One tappable line: a leading icon and its label. */
@Composable
private fun AboutUsRow(label: String, icon: @Composable () -> Unit, onClick: () -> Unit) {
    // clickable comes before padding, so the ripple and the touch area also cover the vertical
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon()
        Spacer(Modifier.width(14.dp))
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}
