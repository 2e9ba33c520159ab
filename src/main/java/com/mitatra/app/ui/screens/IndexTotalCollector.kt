/*
 * Pairs each incoming index with the list's total item count, read from the current layout info
 * when that index arrives.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

class IndexTotalCollector(
    private val downstream: FlowCollector<Pair<Int, Int>>,
    private val listState: LazyListState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        downstream.emit(value to listState.layoutInfo.totalItemsCount)
    }
}
