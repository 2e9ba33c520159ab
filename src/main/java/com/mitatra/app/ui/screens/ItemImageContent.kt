/*
 * Draws one clickable product thumbnail in a lazy list, where each list entry is an index into the
 * product's images. Tapping a thumbnail writes that image index into the shared selectedImage
 * state, which other code can read to show the chosen image.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mitatra.app.data.model.Product

class ItemImageContent(
    private val items: List<Int>,
    private val product: Product,
    private val selectedImage: MutableIntState
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list entry is an image index, so an entry holding 5 shows images[5].
        val item = items[index]
        // The description is one-based, so image index 0 reads "Product image 1". Keying remember
        // on selectedImage and item reuses the click handler until either changes.
        AsyncImage(
            model = product.images[item].thumbnail,
            contentDescription = "Product image ${item + 1}",
            modifier = Modifier.size(68.dp).clip(RoundedCornerShape(8.dp)).clickable(
                onClick = remember(selectedImage, item) { SelectImageAction(item, selectedImage) }
            ).background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Fit
        )
    }

}
