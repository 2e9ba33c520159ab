/*
 * Loads the category list when created and again on each retry, always forcing a fresh repository
 * fetch, and publishes the outcome through a read-only StateFlow. Both outcomes end loading and
 * set hasLoadedOnce, and a failure keeps any categories already shown.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CategoryViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = StoreRepository(application)

    private val _uiState = MutableStateFlow(CategoryUiState())
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()

    init {
        loadCategories()
    }

    fun loadCategories() {
        viewModelScope.launch {
            // The error is cleared while loading, but existing categories stay visible until the
            // request ends.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            when (val result = repository.getAllCategories(forceRefresh = true)) {
                is ApiResult.Success -> {
                    // Builds a fresh state so nothing carries over, and lowercase sorting puts
                    // apple before Banana.
                    _uiState.value = CategoryUiState(
                        isLoading = false,
                        hasLoadedOnce = true,
                        categories = result.data.sortedBy { it.name.lowercase() },
                        error = null
                    )
                }

                is ApiResult.Error -> {
                    // Only surface the error when there is nothing to show yet
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        hasLoadedOnce = true,
                        error = result.message.takeIf { _uiState.value.categories.isEmpty() }
                    )
                }
            }
        }
    }

    /**
     * Goes through the same path as the initial load.
     */
    fun retry() {
        loadCategories()
    }
}
