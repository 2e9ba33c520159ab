/*
 * Adapts a span function that takes an item to the grid's index-based span callback, and passes
 * the span scope through unchanged.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class RandomProductsSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan by { scope, index ->
    span(scope, items[index])
}
