/*
 * Checks, under Robolectric, that ProductDetailViewModel.loadProduct(101) fills uiState with the
 * product, its two reviewers and six recommendations that leave out product 101 itself, starting
 * from a reset stub server and an emptied product cache.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.repository.ProductMemoryCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductDetailViewModelTest {
    @Test
    fun productLoadsWithReviewsAndRecommendations() {
        AppTestSupport.stub().reset()
        ProductMemoryCache.clear()
        val vm = ProductDetailViewModel(RuntimeEnvironment.getApplication())
        vm.loadProduct(101)
        // The wait needs all three parts and isLoadingRecommendations turned false, so the checks
        // below never read a half-filled state.
        awaitUntil {
            vm.uiState.value.run { product != null && reviews.isNotEmpty() && recommendations.isNotEmpty() && !isLoadingRecommendations }
        }
        val state = vm.uiState.value
        assertEquals("Tomato (1 kg)", state.product?.name)
        assertEquals(setOf("Rahima Akter", "Karim Hossain"), state.reviews.map { it.reviewer }.toSet())
        assertEquals(6, state.recommendations.size)
        assertFalse(state.recommendations.any { it.id == 101 })
    }
}
