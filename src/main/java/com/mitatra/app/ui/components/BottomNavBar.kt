/*
 * Renders a five-slot bottom navigation bar. MitatraBottomNav compares selectedTab with each
 * BottomTab value to pick the highlighted slot and, for vector slots, a filled or outlined icon.
 * It passes each click to that slot's own callback and never changes the selection itself, so the
 * caller must supply a new selectedTab to move the highlight. CompactNavItem draws one slot as a
 * rounded clickable surface holding a tinted icon above a one-line label.
 */
package com.mitatra.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitatra.app.R

/**
 * Holds no state, so the same selectedTab always yields the same highlight. Tapping a slot only
 * invokes its callback.
 */
@Composable
fun MitatraBottomNav(
    selectedTab: BottomTab,
    onHomeClick: () -> Unit,
    onAllProductsClick: () -> Unit,
    onSearchClick: () -> Unit,
    onWhatsappClick: () -> Unit,
    onAccountClick: () -> Unit
) {
    Surface(
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 0.dp,
        shadowElevation = 2.dp
    ) {
        // The navigation-bar inset padding comes before the height, so the bar's total height is
        // the system inset plus 62dp. The five slots always get the full 62dp above that inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(62.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CompactNavItem(
                selected = selectedTab == BottomTab.HOME,
                label = "Home",
                onClick = onHomeClick,
                imageVector = if (selectedTab == BottomTab.HOME) Icons.Filled.Home else Icons.Outlined.Home,
                modifier = Modifier.weight(1f)
            )

            CompactNavItem(
                selected = selectedTab == BottomTab.ALL_PRODUCTS,
                label = "All Products",
                onClick = onAllProductsClick,
                imageVector = if (selectedTab == BottomTab.ALL_PRODUCTS) Icons.Filled.Storefront else Icons.Outlined.Storefront,
                modifier = Modifier.weight(1f)
            )

            CompactNavItem(
                selected = selectedTab == BottomTab.SEARCH,
                label = "Search",
                onClick = onSearchClick,
                imageVector = if (selectedTab == BottomTab.SEARCH) Icons.Filled.Search else Icons.Outlined.Search,
                modifier = Modifier.weight(1f)
            )

            // Weights total 5.3 (four at 1 and this one at 1.3), so this slot takes about 24.5% of
            // the width and each other slot about 18.9%. Its drawable never switches between
            // filled and outlined, so only the background and bold label mark it as selected.
            CompactNavItem(
                selected = selectedTab == BottomTab.WHATSAPP,
                label = "Order on WhatsApp",
                onClick = onWhatsappClick,
                painter = painterResource(R.drawable.ic_whatsapp),
                modifier = Modifier.weight(1.3f)
            )

            CompactNavItem(
                selected = selectedTab == BottomTab.ACCOUNT,
                label = "Account",
                onClick = onAccountClick,
                imageVector = if (selectedTab == BottomTab.ACCOUNT) Icons.Filled.Person else Icons.Outlined.Person,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun CompactNavItem(
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    imageVector: ImageVector? = null,
    painter: Painter? = null
) {
    val shape = RoundedCornerShape(14.dp)
    // Selection is shown as an 8%-alpha onSurface overlay. A transparent unselected slot lets the
    // bar's surfaceVariant color show through.
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    } else {
        Color.Transparent
    }

    // The padding is part of the modifier given to this Surface, so the rounded shape and the
    // click area are inset by 3dp on each side. Neighbouring slots end up 6dp apart, with gaps
    // that do not respond to taps.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxHeight()
            .padding(horizontal = 3.dp, vertical = 4.dp),
        shape = shape,
        color = containerColor
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A vector icon takes precedence over a painter when both are given
            if (imageVector != null) {
                Icon(
                    imageVector = imageVector,
                    contentDescription = label,
                    modifier = Modifier.size(21.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            } else if (painter != null) {
                Icon(
                    painter = painter,
                    contentDescription = label,
                    modifier = Modifier.size(21.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            // If neither an imageVector nor a painter is passed, no icon is drawn and this spacer
            // sits directly above the label.
            Spacer(modifier = Modifier.height(2.dp))
            // With maxLines = 1 and the default overflow, a label that is too wide for its slot,
            // such as "Order on WhatsApp", is cut off rather than wrapped. The 1.3 weight gives
            // that label more room.
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 9.sp,
                lineHeight = 11.sp,
                maxLines = 1,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
