/*
 * Ends the pipeline: each pair it receives triggers loadMoreJustForYou, and the pair's values are
 * ignored.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.HomeViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        viewModel.loadMoreJustForYou()
    }
}
