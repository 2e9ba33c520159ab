/*
 * Builds and refreshes the home screen state held in a single MutableStateFlow. On construction,
 * createInitialState fills sections from the in-memory product cache and the local new-product and
 * recently-viewed stores, so cached data can show at once. loadHome then starts the network
 * requests in parallel with forceRefresh and overwrites each section in a fixed order as its
 * result is awaited. loadMoreJustForYou pages the "just for you" list on its own, guarded by
 * loading flags and tracked in moreJob, which onCleared cancels.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.local.NewProductsStore
import com.mitatra.app.data.local.RecentlyViewedStore
import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The order of this list sets the order of the quick categories on the home screen.
 */
private val FEATURED_CATEGORY_NAMES = listOf("Snacks", "Ice Cream", "Beverages", "Egg", "Laundry Care", "Skin Care", "Air Freshner", "Rice")

/**
 * Results follow the order of the names list, not of the receiver. Names with no match are
 * skipped, and each name adds only its first match.
 */
internal fun List<Category>.featuredCategories(): List<Category> {
    val featured = mutableListOf<Category>()
    // The receiver is scanned once per name. Example: a receiver of [Rice, Snacks, Beverages]
    // gives [Snacks, Beverages, Rice].
    FEATURED_CATEGORY_NAMES.forEach { name ->
        // "Air Freshner" also matches a category spelled "Air Freshener"
        firstOrNull { 
            // Category names are trimmed and compared ignoring case, so " snacks " matches
            // "Snacks".
            it.name.trim().equals(name, ignoreCase = true) || 
            (name.equals("Air Freshner", ignoreCase = true) && it.name.trim().equals("Air Freshener", ignoreCase = true))
        }?.let {
            featured.add(it)
        }
    }
    return featured
}

/**
 * Exposes state only as the read-only uiState; all writes replace _uiState.value with a copy of
 * the current state.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    internal val repository = StoreRepository(application)
    private val _uiState = MutableStateFlow(createInitialState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
    /**
     * Holds the latest paging coroutine so a new page load can cancel it and onCleared can stop
     * it.
     */
    private var moreJob: Job? = null

    /**
     * Property initializers above run first, so the cached snapshot is already in _uiState before
     * loadHome starts replacing parts of it.
     */
    init {
        loadHome()
    }

    /**
     * Reads only caches and local stores and makes no request. A section's loading flag stays true
     * only where nothing usable was cached.
     */
    private fun createInitialState(): HomeUiState {
        // Looks up the category list cached under the same search, page and page size that
        // loadHome requests, and keeps only an exact trimmed name match.
        val cachedFreshProduceId = ProductMemoryCache.getCategories(
            ProductMemoryCache.categoryListKey("Fresh Produce", 1, 10)
        )
            ?.firstOrNull { it.name.trim().equals("Fresh Produce", ignoreCase = true) }
            ?.id
        val cachedOnSale = ProductMemoryCache.getList(
            ProductMemoryCache.productListKey(
                page = 1,
                perPage = 10,
                orderBy = "popularity",
                onSale = true
            )
        )
        // Daily needs can be read from cache only when the fresh produce id was found. Otherwise
        // this is null and isLoadingDaily stays true.
        val cachedDailyNeeds = cachedFreshProduceId?.let { categoryId ->
            ProductMemoryCache.getList(
                ProductMemoryCache.productListKey(
                    categoryId = categoryId,
                    page = 1,
                    perPage = 10,
                    orderBy = "popularity"
                )
            )
        }
        // Takes the ids NewProductsStore reports as active and keeps only those whose product is
        // in the memory cache.
        val cachedNewProducts = NewProductsStore.getActiveIds(getApplication())
            .mapNotNull { productId -> ProductMemoryCache.getProduct(productId) }
        val cachedCategories = ProductMemoryCache.getCategories(
            ProductMemoryCache.categoryListKey(page = 1, perPage = 100)
        ).orEmpty()
        // The gift category matches on its slug or its name, each trimmed and compared ignoring
        // case.
        val cachedProductWithGiftCategoryId = cachedCategories.firstOrNull {
            it.slug.trim().equals("products-with-gift", ignoreCase = true) ||
                it.name.trim().equals("Product With Gift", ignoreCase = true)
        }?.id
        val cachedProductWithGift = cachedProductWithGiftCategoryId?.let { categoryId ->
            ProductMemoryCache.getList(
                ProductMemoryCache.productListKey(
                    categoryId = categoryId,
                    page = 1,
                    perPage = 10,
                    orderBy = "popularity"
                )
            )
        }.orEmpty()
        // Reads the same cache entry as cachedCategories and reduces it to the featured quick
        // categories.
        val cachedCategorySections = ProductMemoryCache.getCategories(
            ProductMemoryCache.categoryListKey(page = 1, perPage = 100)
        )
            .orEmpty()
            .featuredCategories()
        // isLoading is false from the start, so the screen renders cached sections at once.
        // isLoadingGift stays true when either the category id or its cached products are missing.
        return HomeUiState(
            freshProduceCategoryId = cachedFreshProduceId,
            quickCategories = cachedCategorySections,
            recentlyViewed = RecentlyViewedStore.get(getApplication()).mapNotNull { ProductMemoryCache.getProduct(it) },
            dailyNeeds = if (cachedFreshProduceId == null) {
                emptyList()
            } else {
                // Shuffling before take(10) means a cached list of 25 shows a random 10, and the
                // order changes on every build.
                cachedDailyNeeds?.shuffled()?.take(10) ?: emptyList()
            },
            onSale = cachedOnSale?.shuffled()?.take(10) ?: emptyList(),
            newProducts = cachedNewProducts.take(10),
            productWithGift = cachedProductWithGift.take(10),
            productWithGiftCategoryId = cachedProductWithGiftCategoryId,
            isLoadingGift = cachedProductWithGiftCategoryId == null || cachedProductWithGift.isEmpty(),
            isLoading = false,
            isLoadingDaily = cachedDailyNeeds == null,
            isLoadingSale = cachedOnSale == null,
            isLoadingNew = cachedNewProducts.isEmpty()
        )
    }

    /**
     * The categories, fresh produce search, sale and new requests start together. The gift and
     * daily-needs requests wait for the category results they need. Results are applied in a fixed
     * order, so a slow early request holds back later sections that have already arrived. On
     * error, a section keeps its current data and sets error only if it is empty.
     */
    fun loadHome() {
        viewModelScope.launch {
            val dailyCategoryDeferred = async {
                repository.getCategories(
                    search = "Fresh Produce",
                    page = 1,
                    perPage = 10,
                    forceRefresh = true
                )
            }
            val categoriesDeferred = async {
                repository.getAllCategories(forceRefresh = true)
            }
            val onSaleDeferred = async {
                repository.getProducts(
                    page = 1,
                    perPage = 10,
                    orderBy = "popularity",
                    onSale = true,
                    forceRefresh = true
                )
            }
            val newProductsDeferred = async {
                repository.getProducts(
                    page = 1,
                    perPage = 20,
                    orderBy = "date",
                    forceRefresh = true
                )
            }
            // Captured before any await so a failed or unmatched fresh produce search can fall
            // back to the id found at start.
            val currentFreshProduceCategoryId = _uiState.value.freshProduceCategoryId

            when (val result = categoriesDeferred.await()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    quickCategories = result.data.featuredCategories()
                )
                is ApiResult.Error -> Unit
            }
            // Awaiting a completed Deferred again returns the same result without a new request.
            // With no match or on error, the previously known gift category id is kept.
            val productWithGiftCategoryId = when (val result = categoriesDeferred.await()) {
                is ApiResult.Success -> result.data.firstOrNull {
                    it.slug.trim().equals("products-with-gift", ignoreCase = true) ||
                        it.name.trim().equals("Product With Gift", ignoreCase = true)
                }?.id ?: _uiState.value.productWithGiftCategoryId
                is ApiResult.Error -> _uiState.value.productWithGiftCategoryId
            }
            // A missing gift id is handled as an empty success, so isLoadingGift clears with an
            // empty section instead of staying true.
            when (val result = if (productWithGiftCategoryId == null) {
                ApiResult.Success(emptyList<Product>())
            } else {
                repository.getProducts(
                    categoryId = productWithGiftCategoryId,
                    page = 1,
                    perPage = 10,
                    orderBy = "popularity",
                    forceRefresh = true
                )
            }) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    productWithGift = result.data.take(10),
                    productWithGiftCategoryId = productWithGiftCategoryId,
                    isLoadingGift = false
                )
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(
                    isLoadingGift = false,
                    error = if (_uiState.value.productWithGift.isEmpty()) result.message else _uiState.value.error
                )
            }

            // Only an exact trimmed name match is used, so other categories returned by the search
            // are ignored.
            val freshProduceCategory = when (val result = dailyCategoryDeferred.await()) {
                is ApiResult.Success -> result.data.firstOrNull {
                    it.name.trim().equals("Fresh Produce", ignoreCase = true)
                }
                is ApiResult.Error -> null
            }
            // Example: the search fails and the start state had id 15, so 15 is kept. If both are
            // missing, the id is null and daily needs resolve to an empty list.
            val freshProduceCategoryId = freshProduceCategory?.id ?: currentFreshProduceCategoryId
            _uiState.value = _uiState.value.copy(freshProduceCategoryId = freshProduceCategoryId)
            // Started here so the daily-needs request runs while the sale and new results are
            // applied.
            val dailyNeedsDeferred = async {
                if (freshProduceCategoryId == null) {
                    ApiResult.Success(emptyList<Product>())
                } else {
                    repository.getProducts(
                        categoryId = freshProduceCategoryId,
                        page = 1,
                        perPage = 10,
                        orderBy = "popularity",
                        forceRefresh = true
                    )
                }
            }

            // Success clears error, including one set just before by a failed gift request.
            when (val result = onSaleDeferred.await()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    onSale = result.data.shuffled().take(10),
                    isLoadingSale = false,
                    error = null
                )
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(
                    isLoadingSale = false,
                    error = if (_uiState.value.onSale.isEmpty()) result.message else _uiState.value.error
                )
            }
            when (val result = newProductsDeferred.await()) {
                is ApiResult.Success -> {
                    // The 20 newest ids are handed to the store. The section then shows the ids
                    // the store reports as active, drops those not in the memory cache, and keeps
                    // the first 10.
                    NewProductsStore.rememberLatest(getApplication(), result.data.map { it.id })
                    _uiState.value = _uiState.value.copy(
                        newProducts = NewProductsStore.getActiveIds(getApplication())
                            .mapNotNull { ProductMemoryCache.getProduct(it) }
                            .take(10),
                        isLoadingNew = false
                    )
                }
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(
                    isLoadingNew = false,
                    error = if (_uiState.value.newProducts.isEmpty()) result.message else _uiState.value.error
                )
            }
            // Applied last, so isLoading and isLoadingDaily settle only after every other section.
            // hasMoreJustForYou is set back to true only on success.
            when (val dailyResult = dailyNeedsDeferred.await()) {
                // Paging of "just for you" is enabled once the home sections are loaded.
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    dailyNeeds = dailyResult.data.shuffled().take(10),
                    hasMoreJustForYou = true,
                    isLoading = false,
                    isLoadingDaily = false,
                    error = null
                )
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isLoadingDaily = false,
                    error = if (_uiState.value.dailyNeeds.isEmpty()) dailyResult.message else _uiState.value.error
                )
            }
        }
    }

    /**
     * Fetches the next page of 12 popular products without forceRefresh and appends the unseen
     * ones in shuffled order.
     */
    fun loadMoreJustForYou() {
        val current = _uiState.value
        // Only one page load at a time (isLoadingJustForYou marks the first, isLoadingMore any), and
        // none after a short page.
        if (current.isLoadingJustForYou || current.isLoadingMore || !current.hasMoreJustForYou) return
        // Any earlier paging job is cancelled before a new one starts, so at most one runs from
        // here.
        moreJob?.cancel()
        moreJob = viewModelScope.launch {
            // The state is read again inside the coroutine, and the next page number comes from
            // this snapshot.
            val state = _uiState.value
            _uiState.value = state.copy(
                isLoadingJustForYou = state.justForYou.isEmpty(),
                isLoadingMore = true
            )
            val nextPage = state.justForYouPage + 1
            when (val result = repository.getProducts(
                page = nextPage,
                perPage = 12,
                orderBy = "popularity"
            )) {
                is ApiResult.Success -> {
                    // Example: page 2 returns 12 products and 3 are already shown, so 9 are
                    // appended. hasMoreJustForYou stays true because it checks the raw page size.
                    val existing = state.justForYou.map { it.id }.toSet()
                    val nextItems = result.data
                        .filter { it.id !in existing }
                        .shuffled()
                    // The new list builds on the snapshot taken when the load began, not on any
                    // later value.
                    _uiState.value = _uiState.value.copy(
                        justForYou = state.justForYou + nextItems,
                        justForYouPage = nextPage,
                        // A short page means there is nothing more to load.
                        hasMoreJustForYou = result.data.size >= 12,
                        isLoadingJustForYou = false,
                        isLoadingMore = false
                    )
                }
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(
                    isLoadingJustForYou = false,
                    isLoadingMore = false,
                    error = result.message
                )
            }
        }
    }

    /**
     * Cancels the paging job when the ViewModel is cleared.
     */
    override fun onCleared() {
        moreJob?.cancel()
        super.onCleared()
    }
}
