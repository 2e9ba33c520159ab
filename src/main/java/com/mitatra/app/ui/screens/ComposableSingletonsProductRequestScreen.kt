/*
 * Holds ready-made composable lambdas in a singleton object so they can be passed as slot content
 * for a product-request screen: icons, field placeholders, a header card, OK button content and
 * the parts of a success message. Each lambda is created once and stored in a val, so the same
 * instance is handed over on every use. The lambdas share no state and can be called in any order,
 * but they must be invoked inside a composition, and successIcon also reads the current
 * MaterialTheme.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsProductRequestScreen {
    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    // Header card content: icon badge, title and subtitle
    internal val headerContent: @Composable () -> Unit = {
        Column(Modifier.padding(22.dp)) {
            // Clip comes before background so the translucent fill is drawn inside the 16dp
            // rounded corners; swapping the order would paint a square behind the rounded clip.
            Box(
                Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                // The 28dp icon centred in the 52dp box leaves a 12dp margin on each side ((52 -
                // 28) / 2). A null contentDescription marks it as decorative for accessibility
                // services.
                Icon(
                    Icons.Default.Lightbulb, null, Modifier.size(28.dp),
                    tint = Color.White
                )
            }
            Spacer(Modifier.height(14.dp))
            Text(
                text = "\u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u09c0\u09df \u09aa\u09a3\u09cd\u09af\u099f\u09bf \u0996\u09c1\u099c\u09c7 \u09aa\u09be\u099a\u09cd\u099b\u09c7\u09a8 \u09a8\u09be?",
                color = Color.White,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            // A 20sp line height on 13sp text spaces out lines when the subtitle wraps, and 0.88
            // alpha dims it slightly against the bold title.
            Text(
                text = "আপনি যে পণ্যগুলো চান আমাদের জানান, আপনার সাথে অবিলম্বে যোগাযোগ করার চেষ্টা করবো।",
                color = Color.White.copy(alpha = 0.88f),
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
        }
    }

    internal val phonePlaceholder: @Composable () -> Unit = {
        Text(text = "আপনার ফোন নাম্বার দিন")
    }

    internal val phoneIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Phone, null)
    }

    internal val productsPlaceholder: @Composable () -> Unit = {
        Text(text = "একের অধিক পণ্যের জন্য কমা ব্যবহার করুন")
    }

    /**
     * The RowScope receiver fits content slots that lay children out in a row, such as a Material
     * button's content.
     */
    internal val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    /**
     * The tint comes from the theme's primary colour, so it follows whichever colour scheme is
     * active where the icon is composed.
     */
    internal val successIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.CheckCircle, null, Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Without fillMaxWidth, TextAlign.Center centres only lines within the text's own width, so a
     * single-line title relies on its parent for horizontal placement.
     */
    internal val successTitle: @Composable () -> Unit = {
        Text(
            text = "\u0986\u09aa\u09a8\u09be\u09b0  \u0985\u09a8\u09c1\u09b0\u09cb\u09a7\u099f\u09bf \u09b8\u09ab\u09b2 \u09ad\u09be\u09ac\u09c7 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09df\u099b\u09c7",
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * fillMaxWidth stretches the text across its parent so that centre alignment applies across
     * the full available width.
     */
    internal val successText: @Composable () -> Unit = {
        Text(
            text = "অতিশীঘ্রই আপনার সাথে যোগাযোগ করা হবে",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }
}
