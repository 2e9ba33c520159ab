/*
 * Holds the product list screen's loaded products and categories together with its filter, search
 * and paging state.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Product

/**
 * Defaults start at page 1 with hasMore true, no category selected and no filters applied.
 */
data class ProductListUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val products: List<Product> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedCategoryId: Int? = null,
    val onSaleOnly: Boolean = false,
    val searchQuery: String = "",
    val page: Int = 1,
    val hasMore: Boolean = true,
    val error: String? = null
)
