/*
 * Builds HomeViewModel against the stub with an empty product cache and checks the contents of
 * each home section. It then checks that just-for-you paging fetches further pages of 12.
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
class HomeViewModelTest {
    private val stub = AppTestSupport.stub()

    @Before
    fun setUp() {
        stub.reset()
        // Cleared so the sections load from stub requests rather than from products an earlier
        // test cached.
        ProductMemoryCache.clear()
    }

    @Test
    fun homeSectionsLoadFromTheStore() {
        val vm = HomeViewModel(RuntimeEnvironment.getApplication())
        // All five loading flags must clear before every section is complete.
        awaitUntil { vm.uiState.value.run { !isLoadingGift && !isLoadingDaily && !isLoadingSale && !isLoadingNew && !isLoading } }
        val state = vm.uiState.value
        assertEquals(null, state.error)
        assertEquals(
            listOf("Snacks", "Ice Cream", "Beverages", "Egg", "Laundry Care", "Skin Care", "Air Freshener", "Rice"),
            state.quickCategories.map { it.name }
        )
        assertEquals(1, state.freshProduceCategoryId)
        assertTrue(state.dailyNeeds.isNotEmpty() && state.dailyNeeds.all { it.id in 101..110 })
        // A variable product can count as on sale with equal top-level prices, through hasOptions.
        assertTrue(state.onSale.isNotEmpty() && state.onSale.all { it.prices.salePrice != it.prices.regularPrice || it.hasOptions })
        assertEquals(setOf(112, 117, 126, 130), state.productWithGift.map { it.id }.toSet())
        // Newest first: ten products, ids 130 down to 121.
        assertEquals((130 downTo 121).toList(), state.newProducts.map { it.id })
    }

    @Test
    fun justForYouLoadsTheNextPage() {
        val vm = HomeViewModel(RuntimeEnvironment.getApplication())
        vm.loadMoreJustForYou()
        // Waiting for each page before the next call keeps the two requests from overlapping.
        awaitUntil { vm.uiState.value.justForYouPage == 1 && !vm.uiState.value.isLoadingMore }
        vm.loadMoreJustForYou()
        awaitUntil { vm.uiState.value.justForYouPage == 2 && !vm.uiState.value.isLoadingMore }
        val state = vm.uiState.value
        assertTrue(stub.log.any { it.startsWith("GET /wp-json/wc/store/v1/products?") && "page=2" in it && "per_page=12" in it })
        // Two pages of 12 items, with no id repeated.
        assertEquals(24, state.justForYou.map { it.id }.distinct().size)
        // The stub still has more products after two pages.
        assertTrue(state.hasMoreJustForYou)
        assertFalse(state.isLoadingJustForYou)
    }
}
