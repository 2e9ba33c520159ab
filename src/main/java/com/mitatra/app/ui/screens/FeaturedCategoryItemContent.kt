/*
 * Draws the featured category at a given index as a card of fixed width, and clicking the card
 * reports that category's id to the callback.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.mitatra.app.data.model.Category

class FeaturedCategoryItemContent(
    private val items: List<Category>,
    private val onCategorySelected: (Int) -> Unit,
    private val itemWidth: Dp,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        with(itemScope) {
            val category = items[index]
            // The click lambda is remembered for each callback and category pair, so recomposition
            // reuses it until either one changes.
            FeaturedCategoryCard(
                category = category,
                onClick = remember(onCategorySelected, category) { { onCategorySelected(category.id) } },
                modifier = Modifier.width(itemWidth),
            )
        }
    }
}
