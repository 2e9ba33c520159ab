/*
 * Immutable category list state that starts with isLoading true, hasLoadedOnce false and no
 * categories.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Category

data class CategoryUiState(
    val isLoading: Boolean = true,
    val hasLoadedOnce: Boolean = false,
    val categories: List<Category> = emptyList(),
    val error: String? = null,
)
