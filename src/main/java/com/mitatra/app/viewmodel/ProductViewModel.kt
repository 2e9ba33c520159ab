/*
 * Holds the product list screen's state in one StateFlow and fills it from three sources: a
 * per-session map of lists already shown, the shared memory cache for an instant shuffled preview,
 * and repository requests for pages of 20. Entry, filter and search calls cancel running work, set
 * the filters and a preview in the state, then request page 1, while scrolling appends later
 * pages. Each page load reads its filters from the state when it starts, so filters must be
 * written before a load is launched. Only one product request job is kept, and each new load
 * cancels the one before it.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProductViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = StoreRepository(application)
    private var searchJob: Job? = null
    /**
     * The single product request job, cancelled before each new load and on clearing.
     */
    private var productsJob: Job? = null
    // Products already shown in this session, keyed by "query|categoryId|onSale"
    private val sessionProductsByKey = mutableMapOf<String, List<Product>>()
    /**
     * Key of the most recent initializeForEntry call; loadNextPage saves appended pages under it
     * only while the state's filters still produce the same key.
     */
    private var currentEntryKey: String = ""

    private val _uiState = MutableStateFlow(ProductListUiState())
    val uiState: StateFlow<ProductListUiState> = _uiState.asStateFlow()

    init {
        loadCategories()
    }

    /**
     * For query " Shoes ", no category and onSale false the key is "shoes||false", so queries that
     * differ only in case or surrounding spaces share one session list.
     */
    private fun entryKeyOf(query: String?, categoryId: Int?, onSale: Boolean) =
        "${query.orEmpty().trim().lowercase()}|${categoryId ?: ""}|$onSale"

    fun initializeForEntry(query: String? = null, categoryId: Int? = null, onSale: Boolean = false) {
        val entryKey = entryKeyOf(query, categoryId, onSale)
        currentEntryKey = entryKey
        searchJob?.cancel()
        productsJob?.cancel()

        // On a session hit, the stored list is shown as is and no request is made, so the order
        // the user saw before is kept. Its pages of 20 set the page, so the next scroll asks for
        // the page after them.
        val cachedForSession = sessionProductsByKey[entryKey]
        if (cachedForSession != null) {
            // For 45 stored products, (45 + 19) / 20 = 3, so page is 3 and the next scroll asks
            // for page 4. An empty stored list still gives page 1. hasMore is set to true because
            // the stored list does not record whether the last page was reached.
            _uiState.value = _uiState.value.copy(
                products = cachedForSession,
                selectedCategoryId = categoryId,
                onSaleOnly = onSale,
                searchQuery = query.orEmpty(),
                isLoading = false,
                isLoadingMore = false,
                hasMore = true,
                page = maxOf(1, (cachedForSession.size + 19) / 20),
                error = null
            )
            return
        }

        // A false onSale is passed as null here, the same way the repository calls receive it.
        val cachedProducts = ProductMemoryCache.getCachedProductsForQuery(
            search = query,
            categoryId = categoryId,
            orderBy = "popularity",
            onSale = onSale.takeIf { it }
        ).shuffled()

        // The shuffled cache list is only shown: the session stores this key's list once page 1
        // succeeds, so an entry whose page 1 failed or was cancelled asks the network again.

        _uiState.value = _uiState.value.copy(
            products = cachedProducts,
            selectedCategoryId = categoryId,
            onSaleOnly = onSale,
            searchQuery = query.orEmpty(),
            isLoading = cachedProducts.isEmpty(),
            isLoadingMore = false,
            hasMore = true,
            page = 1,
            error = null
        )

        // Passing entryKey is what makes a successful page 1 get saved in the session map; other
        // callers of loadPage pass none.
        loadPage(targetPage = 1, shuffleFirstPage = true, entryKey = entryKey)
    }

    fun loadCategories() {
        // The refresh flag is read before the coroutine starts and handed to the repository as
        // forceRefresh.
        val shouldRefreshCategories = ProductMemoryCache.consumeCategoryLaunchRefresh()
        viewModelScope.launch {
            // On an error the categories already in the state are kept and nothing else changes.
            when (val result = repository.getCategories(forceRefresh = shouldRefreshCategories)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(categories = result.data)
                }
                is ApiResult.Error -> Unit
            }
        }
    }

    /**
     * A reset restarts at a shuffled page 1 without an entry key, so the result is not saved for
     * the session.
     */
    fun loadProducts(reset: Boolean = true) {
        if (reset) {
            loadPage(targetPage = 1, shuffleFirstPage = true)
        } else {
            loadNextPage()
        }
    }

    fun loadPage(targetPage: Int, shuffleFirstPage: Boolean = false, entryKey: String? = null) {
        if (targetPage < 1) return
        productsJob?.cancel()
        productsJob = viewModelScope.launch {
            // Filters are captured here, so the request uses the state as it was when this job
            // started.
            val current = _uiState.value
            _uiState.value = current.copy(
                isLoading = targetPage == 1 || current.products.isEmpty(),
                isLoadingMore = false,
                page = targetPage,
                error = null
            )
            // A forced refresh is only ever requested for page 1.
            val shouldForceRefresh = targetPage == 1 && ProductMemoryCache.consumeProductLaunchRefresh()
            when (val result = repository.getProducts(
                search = current.searchQuery.takeIf { it.isNotBlank() },
                categoryId = current.selectedCategoryId,
                page = targetPage,
                onSale = current.onSaleOnly.takeIf { it },
                forceRefresh = shouldForceRefresh
            )) {
                is ApiResult.Success -> {
                    // This replaces the product list with the returned page instead of appending
                    // to it. Only page 1 is shuffled, and only when the caller asks for it.
                    val producedProducts = if (shuffleFirstPage && targetPage == 1) {
                        result.data.shuffled()
                    } else {
                        result.data
                    }
                    _uiState.value = _uiState.value.copy(
                        products = producedProducts,
                        isLoading = false,
                        // A full page of 20 means more pages may follow
                        hasMore = result.data.isNotEmpty() && result.data.size >= 20,
                        error = null
                    )
                    if (entryKey != null) {
                        sessionProductsByKey[entryKey] = producedProducts
                    }
                }
                is ApiResult.Error -> {
                    // The products already shown stay in place, and only the loading flag and the
                    // error change.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.message
                    )
                }
            }
        }
    }

    fun loadNextPage() {
        // This guard runs before the cancel so that a scroll during a running load does not stop
        // that load. It is checked again inside the coroutine against the state seen at launch.
        if (_uiState.value.isLoading || _uiState.value.isLoadingMore || !_uiState.value.hasMore) return
        productsJob?.cancel()
        productsJob = viewModelScope.launch {
            val current = _uiState.value
            if (current.isLoading || current.isLoadingMore || !current.hasMore) return@launch

            val nextPage = current.page + 1
            _uiState.value = current.copy(isLoadingMore = true, error = null)

            when (val result = repository.getProducts(
                search = current.searchQuery.takeIf { it.isNotBlank() },
                categoryId = current.selectedCategoryId,
                page = nextPage,
                onSale = current.onSaleOnly.takeIf { it }
            )) {
                is ApiResult.Success -> {
                    // New results are appended to the list captured at launch, in the order the
                    // server returned them.
                    val producedProducts = current.products + result.data
                    _uiState.value = _uiState.value.copy(
                        products = producedProducts,
                        page = nextPage,
                        isLoadingMore = false,
                        hasMore = result.data.isNotEmpty() && result.data.size >= 20,
                        error = null
                    )
                    // Saved under the last entry key only while the filters are still that entry's.
                    if (entryKeyOf(current.searchQuery, current.selectedCategoryId, current.onSaleOnly) == currentEntryKey) {
                        sessionProductsByKey[currentEntryKey] = producedProducts
                    }
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoadingMore = false,
                        error = result.message
                    )
                }
            }
        }
    }

    /**
     * The search text and category are kept. The preview comes from the cache with the new sale
     * flag, and the page 1 result is not saved in the session map.
     */
    fun setOnSaleOnly(enabled: Boolean) {
        searchJob?.cancel()
        productsJob?.cancel()
        val optimisticProducts = ProductMemoryCache.getCachedProductsForQuery(
            search = _uiState.value.searchQuery,
            categoryId = _uiState.value.selectedCategoryId,
            orderBy = "popularity",
            onSale = enabled.takeIf { it }
        ).shuffled()
        _uiState.value = _uiState.value.copy(
            onSaleOnly = enabled,
            isLoading = optimisticProducts.isEmpty(),
            isLoadingMore = false,
            page = 1,
            hasMore = true,
            products = optimisticProducts,
            error = null
        )
        loadPage(targetPage = 1)
    }

    /**
     * The query is stored at once so the delayed load reads it. Each keystroke cancels the pending
     * load, so a request goes out only after 350 ms without further typing.
     */
    fun onSearchQueryChanged(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Debounce typing before reloading
            delay(350)
            loadProducts(reset = true)
        }
    }

    /**
     * Submitting cancels any pending debounced load and requests page 1 immediately.
     */
    fun onSearchSubmitted(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        searchJob?.cancel()
        loadProducts(reset = true)
    }

    /**
     * Works like setOnSaleOnly, but it swaps the category and keeps the current search text and
     * sale flag.
     */
    fun onCategorySelected(categoryId: Int?) {
        searchJob?.cancel()
        productsJob?.cancel()
        val optimisticProducts = ProductMemoryCache.getCachedProductsForQuery(
            search = _uiState.value.searchQuery,
            categoryId = categoryId,
            orderBy = "popularity",
            onSale = _uiState.value.onSaleOnly.takeIf { it }
        ).shuffled()
        _uiState.value = _uiState.value.copy(
            selectedCategoryId = categoryId,
            isLoading = optimisticProducts.isEmpty(),
            isLoadingMore = false,
            page = 1,
            hasMore = true,
            products = optimisticProducts,
            error = null
        )
        loadPage(targetPage = 1)
    }

    override fun onCleared() {
        searchJob?.cancel()
        productsJob?.cancel()
        super.onCleared()
    }
}
