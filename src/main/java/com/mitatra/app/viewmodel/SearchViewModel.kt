/*
 * Drives the search screen by publishing SearchUiState through a StateFlow, and each change
 * replaces it with a modified copy. On creation it fetches 20 products and keeps four shuffled
 * ones as suggestions. Typing cancels any pending search and stores the query at once; trimmed
 * input of two or more characters then starts a 250 ms debounced fetch of up to six matches.
 */
package com.mitatra.app.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val repository = StoreRepository(application)

    /**
     * Starts with isLoadingRandom true, so the screen shows loading before the init fetch returns.
     */
    private val _uiState = MutableStateFlow(SearchUiState(isLoadingRandom = true))
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one pending debounced search, so each keystroke can cancel the previous one.
     */
    private var searchJob: Job? = null

    init {
        loadRandomProducts()
    }

    private fun loadRandomProducts() {
        viewModelScope.launch {
            when (
                val result = repository.getProducts(
                    page = 1,
                    perPage = 20
                )
            ) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoadingRandom = false,
                        randomProducts = result.data.shuffled().take(4),
                        error = null
                    )
                }

                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoadingRandom = false,
                        error = result.message
                    )
                }
            }
        }
    }

    fun onQueryChanged(value: String) {
        searchJob?.cancel()

        // Example: " a " trims to length 1, so results are cleared and no search is launched.
        val shouldReturnToHome = value.trim().length < 2

        // For searchable queries, previous results stay until the new fetch replaces them.
        _uiState.value = _uiState.value.copy(
            query = value,
            isSearching = false,
            results = if (shouldReturnToHome) emptyList() else _uiState.value.results,
            error = null
        )

        if (shouldReturnToHome) return

        // Debounce typing before querying the repository
        searchJob = viewModelScope.launch {
            // Another keystroke within 250 ms cancels this job before performSearch runs.
            delay(250)
            performSearch(value.trim())
        }
    }

    private suspend fun performSearch(query: String) {
        _uiState.value = _uiState.value.copy(
            isSearching = true,
            error = null
        )

        when (
            val result = repository.getProducts(
                search = query,
                page = 1,
                perPage = 6
            )
        ) {
            is ApiResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isSearching = false,
                    results = result.data.take(6),
                    error = null
                )
            }

            is ApiResult.Error -> {
                _uiState.value = _uiState.value.copy(
                    isSearching = false,
                    results = emptyList(),
                    error = result.message
                )
            }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        // Random suggestions are left untouched, so the screen returns to them.
        _uiState.value = _uiState.value.copy(
            query = "",
            results = emptyList(),
            isSearching = false,
            error = null
        )
    }

    override fun onCleared() {
        searchJob?.cancel()
        super.onCleared()
    }
}
