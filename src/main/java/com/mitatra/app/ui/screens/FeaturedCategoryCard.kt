/*
 * Draws a single category as a tappable tile: a square, cropped picture fetched through the app's
 * shared image loader, and beneath it the category name, centred and cut to two lines. The
 * caller's modifier is applied first, so its size and placement frame the rounded clip, the click
 * area and the inner padding.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mitatra.app.MitatraImageLoader
import com.mitatra.app.data.model.Category

/**
 * One category tile: its image above its name, the whole tile clickable. A category without an
 * image keeps the empty square, so tiles in a row stay the same height.
 */
@Composable
fun FeaturedCategoryCard(
    category: Category,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The image loader is looked up with this context, which can only be read during composition.
    val context = LocalContext.current
    // Clip comes before clickable, so the press ripple stays inside the 14 dp corners; padding
    // comes after it, so the 6 dp margin is also tappable.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The thumbnail is preferred and src is the fallback; with no image, or neither field set,
        // the model is null and only the surfaceVariant square shows.
        AsyncImage(
            model = category.image?.thumbnail ?: category.image?.src,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
            imageLoader = MitatraImageLoader.get(context)
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = category.name,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
