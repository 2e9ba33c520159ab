package com.mitatra.app.ui.screens

import androidx.compose.runtime.State
import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.ProductListUiState
import com.mitatra.app.viewmodel.ProductViewModel
import kotlinx.coroutines.flow.FlowCollector

// Requests the next page once the emitted index gets within 8 items of the end of the list.
internal class AllProductsLoadMoreCollector<T>(
    private val displayProducts: List<Product>,
    private val viewModel: ProductViewModel,
    private val uiState: State<ProductListUiState>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val currentUiState = uiState.value
        val total = displayProducts.size
        // No request while a load is running or no pages remain, so repeated index emissions don't
        // stack duplicate loadNextPage calls.
        if (currentUiState.hasMore && !currentUiState.isLoading && !currentUiState.isLoadingMore) {
            // Example: with 40 items, indexes 32 and up trigger a load; an empty list never does.
            if (total > 0 && value >= (total - 8)) {
                viewModel.loadNextPage()
            }
        }
    }
}
