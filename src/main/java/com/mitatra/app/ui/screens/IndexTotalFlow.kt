/*
 * Turns a flow of indices into (index, total item count) pairs by collecting upstream through
 * IndexTotalCollector; upstream is only collected once collect is called.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IndexTotalFlow(
    private val upstream: Flow<Int>,
    private val listState: LazyListState,
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        upstream.collect(IndexTotalCollector(collector, listState))
    }
}
