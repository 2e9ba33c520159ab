/*
 * Holds everything the home screen shows as one immutable snapshot, which HomeViewModel replaces
 * with copy on each update. Each section has its own list and loading flag, so sections can fill
 * in and fail independently.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Product

/**
 * Section loading flags start true so sections show as loading until data or cache arrives, while
 * the paging flags start false. justForYouPage counts pages already fetched, so 0 means none yet.
 */
data class HomeUiState(
    val freshProduceCategoryId: Int? = null,
    val quickCategories: List<Category> = emptyList(),
    val recentlyViewed: List<Product> = emptyList(),
    val dailyNeeds: List<Product> = emptyList(),
    val onSale: List<Product> = emptyList(),
    val newProducts: List<Product> = emptyList(),
    val productWithGift: List<Product> = emptyList(),
    val productWithGiftCategoryId: Int? = null,
    val isLoadingGift: Boolean = true,
    val justForYou: List<Product> = emptyList(),
    val justForYouPage: Int = 0,
    val hasMoreJustForYou: Boolean = true,
    val isLoading: Boolean = true,
    val isLoadingDaily: Boolean = true,
    val isLoadingSale: Boolean = true,
    val isLoadingNew: Boolean = true,
    val isLoadingJustForYou: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null
)
