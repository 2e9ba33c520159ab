/*
 * Exercises the process-wide ProductMemoryCache object. It checks how productListKey turns query
 * arguments into list keys, and how putList and getList store lists whose products are held once
 * per id. It also checks how getCachedProductsForQuery builds a result from stored pages or,
 * lacking them, from all cached products. The cache is cleared before each test because its
 * contents outlive a single test.
 */
package com.mitatra.app.data

import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Prices
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.repository.ProductMemoryCache
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** List keys cover every query argument; lists share their products by id. */
@RunWith(RobolectricTestRunner::class)
class ProductMemoryCacheTest {
    /**
     * Builds a minimal product: category sets its single category, and sale, when given, becomes
     * the sale price against a regular "100".
     */
    private fun product(id: Int, name: String, category: Int = 1, sale: String? = null) = Product(
        id = id, name = name, slug = name.lowercase(), permalink = "", shortDescription = null, description = null, sku = null,
        prices = Prices("100", "100", sale, "BDT", "৳", 2), stockStatus = null, isInStock = true, isPurchasable = true,
        categories = listOf(Category(category, "C$category", "c$category"))
    )

    @Before
    fun setUp() = ProductMemoryCache.clear()

    @Test
    fun keysIgnoreSearchCaseAndSpacesButNotPagingSortOrSale() {
        // Leading and trailing spaces and letter case in the search do not change the key.
        val key = ProductMemoryCache.productListKey(search = " Rice ", page = 1)
        assertEquals(key, ProductMemoryCache.productListKey(search = "rice", page = 1))
        assertNotEquals(key, ProductMemoryCache.productListKey(search = "rice", page = 2))
        assertNotEquals(key, ProductMemoryCache.productListKey(search = "rice", orderBy = "date"))
        assertNotEquals(key, ProductMemoryCache.productListKey(search = "rice", onSale = true))
        // Leaving orderBy out differs from passing null, so its default is some non-null value.
        assertNotEquals(key, ProductMemoryCache.productListKey(search = "rice", orderBy = null))
    }

    @Test
    fun aStoredListIsAHitAndSharesProductsById() = runBlocking {
        val first = ProductMemoryCache.productListKey(categoryId = 1, page = 1)
        val other = ProductMemoryCache.productListKey(search = "dal")
        assertNull(ProductMemoryCache.getList(first))
        // Stored names come back decoded: "Rice &amp; Dal" reads as "Rice & Dal".
        ProductMemoryCache.putList(first, listOf(product(1, "Rice &amp; Dal"), product(2, "Oil")))
        assertEquals(listOf("Rice & Dal", "Oil"), ProductMemoryCache.getList(first)!!.map { it.name })
        // A later put of the same product id changes it in every list that holds it.
        ProductMemoryCache.putList(other, listOf(product(1, "Red Rice")))
        // The first list now shows "Red Rice" though only the second list was written, because
        // both hold product 1.
        assertEquals(listOf("Red Rice", "Oil"), ProductMemoryCache.getList(first)!!.map { it.name })
        // Products are also reachable by id alone, outside any list.
        assertEquals("Oil", ProductMemoryCache.getProduct(2)?.name)
    }

    @Test
    fun cachedQueriesMergePagesAndMatchTheSaleFilterExactly() = runBlocking {
        ProductMemoryCache.putList(ProductMemoryCache.productListKey(categoryId = 1, page = 1), listOf(product(1, "Apple")))
        ProductMemoryCache.putList(ProductMemoryCache.productListKey(categoryId = 1, page = 2), listOf(product(2, "Banana")))
        ProductMemoryCache.putList(ProductMemoryCache.productListKey(categoryId = 1, onSale = true), listOf(product(3, "Cherry", sale = "80")))
        // Pages 1 and 2 of the same query merge in page order, and the on-sale list stays out of
        // the plain query.
        assertEquals(listOf(1, 2), ProductMemoryCache.getCachedProductsForQuery(categoryId = 1).map { it.id })
        // The onSale flag must match exactly, so only product 3 comes back.
        assertEquals(listOf(3), ProductMemoryCache.getCachedProductsForQuery(categoryId = 1, onSale = true).map { it.id })
        // With no cached page for the query, every cached product is filtered instead.
        assertEquals(listOf(2), ProductMemoryCache.getCachedProductsForQuery(search = "BAN").map { it.id })
    }
}
