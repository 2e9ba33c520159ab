/*
 * Tests how ProductViewModel fills its list from the stub store's products route: the filters a
 * first request sends, when paging stops, and what an entry shows when it is entered again after a
 * failure, after more paging or after another filter. Each test waits in awaitUntil until uiState
 * settles, then checks uiState and the stub's request log.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.repository.ProductMemoryCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductViewModelTest {
    private val stub = AppTestSupport.stub()

    @Before
    fun setUp() {
        // Each test starts from a reset stub and an emptied ProductMemoryCache, so products cached
        // by an earlier test cannot answer a later one.
        stub.reset()
        ProductMemoryCache.clear()
    }

    @Test
    fun listsACategoryOnSale() {
        val vm = ProductViewModel(RuntimeEnvironment.getApplication())
        vm.initializeForEntry(categoryId = 1, onSale = true)
        awaitUntil { !vm.uiState.value.isLoading }
        val state = vm.uiState.value
        assertEquals(null, state.error)
        // Fresh Produce and its sub-categories, only the products (or variations) on sale.
        assertEquals(setOf(101, 102, 105, 107, 109), state.products.map { it.id }.toSet())
        // The first request must carry the entry's filters as query parameters and ask for page 1.
        assertTrue(stub.log.any { "category=1" in it && "on_sale=true" in it && "page=1" in it })
        assertFalse(state.hasMore)
    }

    @Test
    fun pagingStopsAfterAShortPage() {
        val vm = ProductViewModel(RuntimeEnvironment.getApplication())
        vm.initializeForEntry()
        awaitUntil { !vm.uiState.value.isLoading }
        // A first page of 20 leaves hasMore true. Page 2 then brings the total to 30 distinct ids,
        // so it added 10, fewer than a full 20. That turns hasMore false, and a further
        // loadNextPage sends no page=3 request.
        assertEquals(20, vm.uiState.value.products.size)
        assertTrue(vm.uiState.value.hasMore)
        vm.loadNextPage()
        awaitUntil { vm.uiState.value.page == 2 && !vm.uiState.value.isLoadingMore }
        assertEquals(30, vm.uiState.value.products.map { it.id }.distinct().size)
        assertFalse(vm.uiState.value.hasMore)
        vm.loadNextPage()
        awaitUntil { true }
        assertFalse(stub.log.any { "page=3" in it })
    }

    @Test
    fun anEntryWhoseFirstPageFailedAsksAgainWhenEnteredAgain() {
        val vm = ProductViewModel(RuntimeEnvironment.getApplication())
        // Failing the products route makes the first entry end in an error. Once the route is
        // served again, entering the same category must fetch again rather than keep the error.
        stub.missingRoutes += "GET /wp-json/wc/store/v1/products"
        vm.initializeForEntry(categoryId = 1)
        awaitUntil { !vm.uiState.value.isLoading }
        assertTrue(vm.uiState.value.error != null)
        stub.missingRoutes.clear()
        vm.initializeForEntry(categoryId = 1)
        awaitUntil { !vm.uiState.value.isLoading }
        assertEquals(null, vm.uiState.value.error)
        assertTrue(vm.uiState.value.products.isNotEmpty())
    }

    @Test
    fun reEnteringAPagedListScrollsOnPastItsPages() {
        val vm = ProductViewModel(RuntimeEnvironment.getApplication())
        vm.initializeForEntry()
        awaitUntil { !vm.uiState.value.isLoading }
        vm.loadNextPage()
        awaitUntil { !vm.uiState.value.hasMore }
        // Entering the same list again after both pages have loaded, then paging, must still hold
        // the 30 products, with none repeated.
        vm.initializeForEntry()
        vm.loadNextPage()
        awaitUntil { !vm.uiState.value.hasMore && !vm.uiState.value.isLoadingMore }
        assertEquals(30, vm.uiState.value.products.size)
        assertEquals(30, vm.uiState.value.products.map { it.id }.distinct().size)
    }

    @Test
    fun pagesLoadedUnderAnotherFilterStayOutOfTheEntrysList() {
        val vm = ProductViewModel(RuntimeEnvironment.getApplication())
        vm.initializeForEntry(categoryId = 1)
        awaitUntil { !vm.uiState.value.isLoading }
        val entryIds = vm.uiState.value.products.map { it.id }.toSet()
        // Pages of the all-categories list are loaded in between. Re-entering category 1 is
        // checked at once, with no awaitUntil, so its first list must come back as it was.
        vm.onCategorySelected(null)
        awaitUntil { !vm.uiState.value.isLoading }
        vm.loadNextPage()
        awaitUntil { !vm.uiState.value.hasMore && !vm.uiState.value.isLoadingMore }
        vm.initializeForEntry(categoryId = 1)
        assertEquals(entryIds, vm.uiState.value.products.map { it.id }.toSet())
    }
}
