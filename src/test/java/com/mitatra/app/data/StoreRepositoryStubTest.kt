/*
 * Runs the real StoreRepository against the stub server, with the product cache cleared and the
 * locale fixed before each test. The catalog test checks search, category paging and the sale
 * filter by the ids in the stub's catalog. It then counts product-list GETs in the stub log to
 * show that a repeated query is served from ProductMemoryCache and that forceRefresh goes back to
 * the server. The cart test chains add, update, coupon and remove calls, each returning the whole
 * cart the next step reads.
 */
package com.mitatra.app.data

import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.app.data.repository.StoreRepository
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The real StoreRepository against the stub server: catalog queries with paging and the memory cache, and the cart. */
@RunWith(RobolectricTestRunner::class)
class StoreRepositoryStubTest {
    private val stub = AppTestSupport.stub()
    private lateinit var repo: StoreRepository

    @Before
    fun setUp() {
        stub.reset()
        // The cache object outlives tests; without this, an earlier test's lists could answer
        // queries and hold the request count still.
        ProductMemoryCache.clear()
        // Keeps a period as the decimal separator in formatted totals.
        Locale.setDefault(Locale.US)
        repo = StoreRepository(RuntimeEnvironment.getApplication())
    }

    /**
     * Unwraps a result, turning an Error into a test failure that carries the server's message.
     */
    private fun <T> ApiResult<T>.get(): T = when (this) {
        is ApiResult.Success -> data
        is ApiResult.Error -> throw AssertionError(message)
    }

    /**
     * Counts only product-list requests (those with a query string), used as the measure of server
     * hits.
     */
    private fun productRequests() = stub.log.count { it.startsWith("GET /wp-json/wc/store/v1/products?") }

    @Test
    fun productsAreSearchedFilteredAndPagedThenServedFromMemory() = runBlocking {
        val rice = repo.getProducts(search = "rice", perPage = 10).get().map { it.id }
        // The rice search finds products 111, 112 and 129 but not 101.
        assertTrue(rice.containsAll(listOf(111, 112, 129)) && 101 !in rice)
        // Fresh Produce holds its sub-categories' ten products: six on page 1, four on page 2.
        val first = repo.getProducts(categoryId = 1, perPage = 6).get().map { it.id }
        val second = repo.getProducts(categoryId = 1, page = 2, perPage = 6).get().map { it.id }
        assertEquals(6, first.size)
        // Six plus four ids together give exactly 101 to 110, with none repeated across pages.
        assertEquals((101..110).toSet(), (first + second).toSet())
        val sale = repo.getProducts(onSale = true, perPage = 50).get().map { it.id }
        // Product 101 is on sale and 103 is not.
        assertTrue(101 in sale && 103 !in sale)

        // The same query again (search case and spaces aside) is a cache hit; forceRefresh asks the server.
        val before = productRequests()
        // Differs from the first call only in case and spaces, so it maps to the same key and the
        // request count stays put.
        assertEquals(rice, repo.getProducts(search = " Rice ", perPage = 10).get().map { it.id })
        assertEquals(before, productRequests())
        // The same arguments with forceRefresh add exactly one request.
        repo.getProducts(search = "rice", perPage = 10, forceRefresh = true).get()
        assertEquals(before + 1, productRequests())
    }

    @Test
    fun cartAddsAVariationChangesAndRemovesLinesAndAppliesACoupon() = runBlocking {
        var cart = repo.addToCart(102, 1, listOf(CartVariationAttribute("Weight", "2 kg"))).get()
        val potato = cart.items.single()
        // The cart line's id is 202, the chosen variation, not the parent product 102.
        assertEquals(202, potato.id)
        cart = repo.addToCart(101, 1).get()
        val tomato = cart.items.first { it.id == 101 }
        cart = repo.updateCartItem(tomato.key, 3).get()
        // Totals stay strings in minor units here; 29000 is ৳290.00.
        assertEquals("29000", cart.totals.totalItems)
        cart = repo.applyCoupon("SAVE10").get()
        // The coupon comes back with its code in lower case.
        assertEquals(listOf("save10"), cart.coupons.map { it.code })
        // ৳261.00 matches ৳290.00 less ten percent.
        assertEquals("৳261.00", cart.totals.format(cart.totals.totalPrice))
        val expired = repo.applyCoupon("OLD25")
        assertTrue(expired is ApiResult.Error && expired.message.contains("expired"))
        cart = repo.removeCartItem(potato.key).get()
        assertEquals(listOf(101), cart.items.map { it.id })
        // itemsCount sums quantities, so the three tomatoes count as 3 after the potato line is
        // gone.
        assertEquals(3, cart.itemsCount)
        // Removing with "SAVE10" still clears the coupon stored as "save10".
        assertFalse(repo.removeCoupon("SAVE10").get().coupons.any())
    }
}
