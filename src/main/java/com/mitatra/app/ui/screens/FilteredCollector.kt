package com.mitatra.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector

class FilteredCollector(
    private val downstream: FlowCollector<Pair<Int, Int>>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // Example: with 20 items, values of 17 and above are forwarded and 16 is dropped.
        val (lastVisibleItem, totalItems) = value
        // Only forward when the visible position is within the last three items of a non-empty list
        if (totalItems > 0 && lastVisibleItem >= totalItems - 3) {
            downstream.emit(value)
        }
    }
}
