/*
 * Holds reusable Compose UI pieces as lambda values in a singleton object, so each one exists once
 * and can be handed to content slots on buttons, surfaces, lazy list items and a bottom sheet. The
 * receiver type shows where each piece fits: RowScope lambdas go into Row-based slots such as
 * button content, LazyItemScope lambdas go into lazy list item blocks, and plain lambdas go into
 * icon, label or handle slots. The banner is built by nesting: shoppingBagBanner hosts
 * shoppingBagBannerContent, which hosts shoppingBagBadgeIcon. Each nested property is read only
 * when its lambda runs during composition, so declaration order does not matter. Colors come from
 * MaterialTheme at that point, so they follow the surrounding theme.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.RemoveShoppingCart
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitatra.app.ui.theme.TextSecondary

// Shared composable lambdas used by the cart screen.
object ComposableSingletonsCartScreen {
    /**
     * The "Back" description gives screen readers a label, since the arrow is the only thing
     * shown.
     */
    internal val backIcon: @Composable (() -> Unit) = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * The icon is shrunk to 21dp and set 8dp from the bold 16sp label, and has no description
     * because the label carries the meaning.
     */
    internal val shoppingBagButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Default.ShoppingBag, contentDescription = null, modifier = Modifier.size(21.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            "\u099a\u09c7\u0995\u0986\u0989\u099f \u0995\u09b0\u09c1\u09a8",
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * The icon has no contentDescription because the text beside it in shoppingBagBannerContent
     * carries the meaning.
     */
    internal val shoppingBagBadgeIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.ShoppingBag,
            contentDescription = null,
            modifier = Modifier.padding(10.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The badge behind the icon uses 0.14 alpha primary, over the 0.08 alpha card from
     * shoppingBagBanner, so it shows darker than the card.
     */
    internal val shoppingBagBannerContent: @Composable (() -> Unit) = {
        Row(Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
            // The badge icon's 10dp padding around the Material default 24dp icon makes this
            // rounded square 44dp on each side.
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                content = shoppingBagBadgeIcon
            )
            Spacer(Modifier.width(12.dp))
            // The headline sits above a smaller subtitle, so the text reads top to bottom beside
            // the badge.
            Column {
                Text(
                    "\u09aa\u09a3\u09cd\u09af \u0995\u09be\u09b0\u09cd\u099f\u09c7 \u09af\u09cb\u0997 \u09b9\u09df\u09c7\u099b\u09c7!",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The 13sp size in TextSecondary, against the 17sp extra-bold headline, marks this
                // line as supporting text.
                Text(
                    "\u09af\u09cb\u0997 \u0995\u09b0\u09be \u09aa\u09a3\u09cd\u09af\u0997\u09c1\u09b2\u09cb \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09c1\u09a8",
                    color = TextSecondary,
                    fontSize = 13.sp
                )
            }
        }
    }

    /**
     * The card spans the full item width, and its 20dp corners are rounder than the 14dp badge
     * inside it.
     */
    internal val shoppingBagBanner: @Composable (LazyItemScope.() -> Unit) = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
            content = shoppingBagBannerContent
        )
    }

    /**
     * The error color marks this as a destructive action.
     */
    internal val removeButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Remove", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }

    /**
     * The opt-in covers the experimental Material 3 bottom sheet API used for the handle.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val sheetDragHandle: @Composable (() -> Unit) = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * The text has no styling of its own, so it takes the text style of the slot that hosts it.
     */
    internal val plainLabel: @Composable (() -> Unit) = {
        Text("\u0995\u09c1\u09aa\u09a8 \u0995\u09cb\u09a1")
    }

    internal val primaryTextButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            "\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The full-width Box centers an indeterminate spinner, and the 28dp padding above and below
     * keeps the row from collapsing to the spinner's height.
     */
    internal val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            Modifier.fillMaxWidth().padding(vertical = 28.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        }
    }

    /**
     * The 18dp vertical padding spaces this message within the list.
     */
    internal val noCouponsItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            "No available coupons right now.",
            modifier = Modifier.padding(vertical = 18.dp),
            color = TextSecondary
        )
    }

    /**
     * The padding is applied before the size, so the 48dp icon occupies a 96dp square.
     */
    internal val emptyCartIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.RemoveShoppingCart,
            contentDescription = null,
            modifier = Modifier.padding(24.dp).size(48.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The text has no color of its own, so it takes the hosting button's content color.
     */
    internal val plainTextButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("\u0986\u09b0\u09cb \u09ac\u09be\u099c\u09be\u09b0 \u0995\u09b0\u09c1\u09a8")
    }
}
