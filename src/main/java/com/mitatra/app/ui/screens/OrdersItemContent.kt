/*
 * Renders one row of a lazy list of customer orders by taking the order at the requested index and
 * showing it in an OrderCard, flagged when the ALL tab is selected and wired to the tracking
 * callback.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.mitatra.app.data.model.CustomerOrder
import kotlin.jvm.functions.Function4

/**
 * Every element of items that the list asks for must be a CustomerOrder, or the cast inside invoke
 * throws.
 */
class OrdersItemContent(
    val items: List<Any?>,
    val onTrackOrder: (CustomerOrder) -> Unit,
    val selectedTabState: MutableState<OrderTab>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The item content is composable; it is run on the composer handed in by the lazy list
        val itemContent: @Composable LazyItemScope.(Int) -> Unit = { itemIndex ->
            val order = items[itemIndex] as CustomerOrder
            val selectedTab = selectedTabState.value
            OrderCard(
                order,
                selectedTab == OrderTab.ALL,
                onTrackOrder
            )
        }
        // The composable lambda is cast to a four-argument function so it can be called directly
        // with the composer and change flags that the lazy list passed in.
        @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
        (itemContent as Function4<LazyItemScope, Int, Composer, Int, Unit>).invoke(scope, index, composer, changed)
    }
}
