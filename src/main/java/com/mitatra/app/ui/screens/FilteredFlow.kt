/*
 * Collects upstream through FilteredCollector, so collectors only get pairs where a non-empty list
 * is scrolled near its end.
 */
package com.mitatra.app.ui.screens

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(
    private val upstream: Flow<Pair<Int, Int>>,
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        upstream.collect(FilteredCollector(collector))
    }
}
