/*
 * Keeps an in-memory catalogue of products by id, lists of product ids keyed by query string, and
 * category lists keyed by query string, all guarded by one lock and mirrored to SharedPreferences.
 * initialize must run first to open the preferences and load the saved JSON; before that, writes
 * stay in memory only because prefs is null. Each put stores values and schedules a debounced job
 * that snapshots the maps under the lock and writes them as three JSON strings. Product lists hold
 * only ids, so reads resolve them against the shared product map, and an update to a product shows
 * in every list.
 */
package com.mitatra.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.decodedText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * In-memory product/category catalogue; products, lists and categories are persisted to SharedPreferences
 * and reloaded on initialization.
 */
object ProductMemoryCache {
    /**
     * Guards the maps, the flags and persistenceJob; the background write also takes it while
     * copying the maps.
     */
    private val lock = Any()
    private val gson = Gson()

    private const val PREFS = "mitatra_product_catalog_cache"
    private const val PRODUCTS_JSON = "products_json"
    private const val LISTS_JSON = "lists_json"
    private const val CATEGORIES_JSON = "categories_json"

    private var prefs: SharedPreferences? = null
    private var initialized = false

    private val products = LinkedHashMap<Int, Product>() // stored with decoded text
    /**
     * Lists hold ids only, so each product is stored once in products.
     */
    private val lists = LinkedHashMap<String, List<Int>>() // key -> product IDs
    private val categories = LinkedHashMap<String, List<Category>>()

    // Debounced writes.
    private val persistenceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Replaced on every schedule; only the most recently launched job escapes cancellation.
     */
    private var persistenceJob: Job? = null

    /** Only one cold-launch server refresh of products per process. */
    private var productLaunchRefreshConsumed = false

    private var categoryLaunchRefreshConsumed = false

    /**
     * Returns true on the first call in the process and false on every later call.
     */
    fun consumeProductLaunchRefresh(): Boolean = synchronized(lock) {
        if (productLaunchRefreshConsumed) false else {
            productLaunchRefreshConsumed = true
            true
        }
    }

    /**
     * Same one-shot rule as the product flag, kept separately for categories.
     */
    fun consumeCategoryLaunchRefresh(): Boolean = synchronized(lock) {
        if (categoryLaunchRefreshConsumed) false else {
            categoryLaunchRefreshConsumed = true
            true
        }
    }

    fun initialize(context: Context) {
        synchronized(lock) {
            // Later calls return early, so only the first context is used.
            if (initialized) return
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            loadLocked()
            initialized = true
        }
    }

    fun productListKey(
        search: String? = null,
        categoryId: Int? = null,
        page: Int = 1,
        perPage: Int = 20,
        orderBy: String? = "popularity",
        onSale: Boolean? = null,
        after: String? = null
    ): String {
        // Normalizing makes " Shoes" and "shoes" produce the same key.
        val normalizedSearch = search.orEmpty().trim().lowercase()
        // Null arguments become empty segments, e.g. defaults give
        // "products|search=|category=|page=1|perPage=20|order=popularity|sale=|after=".
        return "products|search=$normalizedSearch|category=${categoryId ?: ""}|page=$page|perPage=$perPage|order=$orderBy|sale=${onSale ?: ""}|after=${after ?: ""}"
    }

    fun categoryListKey(search: String? = null, page: Int = 1, perPage: Int = 100): String {
        val normalizedSearch = search.orEmpty().trim().lowercase()
        return "categories|search=$normalizedSearch|page=$page|perPage=$perPage"
    }

    fun getList(key: String): List<Product>? = synchronized(lock) {
        // Null means the key was never stored; ids whose product is absent are dropped.
        val ids = lists[key] ?: return null
        ids.mapNotNull { products[it]?.decodedText() }
    }

    /**
     * Best-effort instant render: merges all cached pages that match the feed parameters (ignoring page, after, perPage),
     * falling back to all cached products when none match.
     */
    fun getCachedProductsForQuery(
        search: String? = null,
        categoryId: Int? = null,
        orderBy: String = "popularity",
        onSale: Boolean? = null
    ): List<Product> = synchronized(lock) {
        val normalizedSearch = search.orEmpty().trim().lowercase()
        val union = linkedSetOf<Int>()
        // The prefix fixes search and category, and orderPart plus "|after=" must follow perPage.
        // Page and perPage may therefore vary, but only keys with an empty after segment match,
        // e.g. "products|search=|category=5|page=2|perPage=20|order=popularity|sale=|after=" for
        // category 5.
        val prefix = "products|search=${normalizedSearch}|category=${categoryId ?: ""}|"
        val orderPart = "|order=$orderBy|sale=${onSale ?: ""}"
        for ((key, ids) in lists) {
            if (key.startsWith(prefix) && key.contains("$orderPart|after=")) union.addAll(ids)
        }
        // With no matching list, every cached product is a candidate and the filter below narrows
        // them.
        if (union.isEmpty()) union.addAll(products.keys)
        union.mapNotNull { products[it]?.decodedText() }
            .filter { product ->
                val matchesSearch = normalizedSearch.isBlank() ||
                    product.name.lowercase().contains(normalizedSearch) ||
                    product.slug.lowercase().contains(normalizedSearch)
                val matchesCategory = categoryId == null || product.categories.any { it.id == categoryId }
                // A null or false onSale applies no filter. True requires a non-blank sale price
                // that differs from the regular price.
                val matchesOnSale = onSale != true || (!product.prices.salePrice.isNullOrBlank() && product.prices.salePrice != product.prices.regularPrice)
                matchesSearch && matchesCategory && matchesOnSale
            }
    }

    fun getProduct(id: Int): Product? = synchronized(lock) {
        products[id]?.decodedText()
    }

    fun getAllProducts(): List<Product> = synchronized(lock) {
        products.values.map { it.decodedText() }
    }

    suspend fun putList(key: String, value: List<Product>) {
        synchronized(lock) {
            val normalized = value.map { it.decodedText() }
            // This overwrites any entry with the same id, so other lists that hold it see the new
            // data.
            normalized.forEach { products[it.id] = it }
            lists[key] = normalized.map { it.id }
            schedulePersistenceLocked()
        }
    }

    suspend fun putProduct(value: Product) {
        synchronized(lock) {
            products[value.id] = value.decodedText()
            schedulePersistenceLocked()
        }
    }

    fun getCategories(key: String): List<Category>? = synchronized(lock) {
        categories[key]?.toList()
    }

    suspend fun putCategories(key: String, value: List<Category>) {
        synchronized(lock) {
            categories[key] = value.toList()
            schedulePersistenceLocked()
        }
    }

    fun clear() {
        synchronized(lock) {
            products.clear()
            lists.clear()
            categories.clear()
            // The flags and any pending write are left in place. A pending write takes its
            // snapshot after this, so it writes the emptied maps.
            prefs?.edit()?.clear()?.apply()
        }
    }

    private fun loadLocked() {
        val p = prefs ?: return
        // Any parse failure stops loading silently, and the maps keep whatever was read before it.
        runCatching {
            val productType = object : TypeToken<Map<String, Product>>() {}.type
            val listType = object : TypeToken<Map<String, List<Int>>>() {}.type
            val categoryType = object : TypeToken<Map<String, List<Category>>>() {}.type
            val productsJson = p.getString(PRODUCTS_JSON, null)
            val listsJson = p.getString(LISTS_JSON, null)
            val categoriesJson = p.getString(CATEGORIES_JSON, null)
            gson.fromJson<Map<String, Product>?>(productsJson, productType)?.forEach { (key, item) ->
                val id = key.toIntOrNull() ?: item.id
                products[id] = item.decodedText()
            }
            gson.fromJson<Map<String, List<Int>>?>(listsJson, listType)?.forEach { (k, v) -> lists[k] = v }
            gson.fromJson<Map<String, List<Category>>?>(categoriesJson, categoryType)?.forEach { (k, v) -> categories[k] = v }
        }
    }

    private data class PersistenceSnapshot(
        val products: Map<Int, Product>,
        val lists: Map<String, List<Int>>,
        val categories: Map<String, List<Category>>
    )

    /**
     * The copies let JSON encoding run outside the lock while puts continue.
     */
    private fun createPersistenceSnapshotLocked(): PersistenceSnapshot {
        return PersistenceSnapshot(
            products = LinkedHashMap(products),
            lists = LinkedHashMap(lists),
            categories = LinkedHashMap(categories)
        )
    }

    private fun schedulePersistenceLocked() {
        // Cancelling the pending job debounces writes: several puts within 500 ms produce one
        // write after the last put.
        persistenceJob?.cancel()
        persistenceJob = persistenceScope.launch {
            delay(500)
            val snapshot = synchronized(lock) { createPersistenceSnapshotLocked() }
            prefs?.edit()?.apply {
                // Int keys become strings to match the Map<String, Product> shape that loadLocked
                // reads.
                val productsSnapshotForJson = snapshot.products.mapKeys { it.key.toString() }
                putString(PRODUCTS_JSON, gson.toJson(productsSnapshotForJson))
                putString(LISTS_JSON, gson.toJson(snapshot.lists))
                putString(CATEGORIES_JSON, gson.toJson(snapshot.categories))
                // apply saves the edit asynchronously.
                apply()
            }
        }
    }
}
