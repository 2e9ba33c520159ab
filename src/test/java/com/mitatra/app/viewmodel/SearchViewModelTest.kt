/*
 * Checks that SearchViewModel, given the query "rice", ends with exactly products 111, 112 and 129
 * and no error. awaitUntil moves the main looper's clock, so any debounce delay before the search
 * passes too.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.repository.ProductMemoryCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    @Before
    fun setUp() {
        AppTestSupport.stub().reset()
        ProductMemoryCache.clear()
    }

    @Test
    fun typedQueryShowsMatchingProducts() {
        val vm = SearchViewModel(RuntimeEnvironment.getApplication())
        vm.onQueryChanged("rice")
        awaitUntil { vm.uiState.value.results.isNotEmpty() && !vm.uiState.value.isSearching }
        assertEquals(setOf(111, 112, 129), vm.uiState.value.results.map { it.id }.toSet())
        assertEquals(null, vm.uiState.value.error)
    }
}
