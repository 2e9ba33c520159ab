/*
 * Immutable snapshot of the search screen's query, loading flags, product lists and error.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Product

data class SearchUiState(
    val query: String = "",
    val isLoadingRandom: Boolean = false,
    val isSearching: Boolean = false,
    val randomProducts: List<Product> = emptyList(),
    val results: List<Product> = emptyList(),
    val error: String? = null
) {
    /**
     * True even for one-character queries, which the view model never searches for.
     */
    val isActiveSearch: Boolean
        get() = query.isNotBlank()
}
