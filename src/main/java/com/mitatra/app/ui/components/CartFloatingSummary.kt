/*
 * Draws a narrow, tappable card showing a cart icon, the cart's item count and its formatted
 * total, with dividers between them. The whole card calls onClick when tapped. A null cart, or a
 * cart without totals, still renders, using zero placeholders.
 */
package com.mitatra.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.mitatra.app.data.model.Cart

@Composable
fun CartFloatingSummary(
    cart: Cart?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the start-side corners are rounded. The same shape feeds both shadow and clip, so the
    // shadow and the clipped outline match.
    val shape = RoundedCornerShape(topStart = 18.dp, bottomStart = 18.dp)
    // Modifier order matters: clip comes before background, so the surface colour is cut to the
    // shape. clickable comes before padding, so the padded edge is also tappable.
    Column(
        modifier = modifier
            .width(70.dp)
            .shadow(4.dp, shape)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 5.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.ShoppingCart,
            contentDescription = "Cart",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(3.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Spacer(Modifier.height(4.dp))
        // A null cart shows "0 ITEMS" instead of hiding the text.
        Text(
            text = "${cart?.itemsCount ?: 0} ITEMS",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(3.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Spacer(Modifier.height(4.dp))
        // The total comes from totals.format applied to totals.totalItems. If either cart or
        // totals is null, the fixed zero-amount literal is shown.
        val total = cart?.totals?.let { it.format(it.totalItems) } ?: "৳0.00"
        Text(
            text = total,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
    }
}
