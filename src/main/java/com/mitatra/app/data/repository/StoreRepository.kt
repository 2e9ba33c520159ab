/*
 * Wraps the store's REST API in suspend functions that each return an ApiResult, turning HTTP
 * error statuses, network exceptions and empty bodies into error messages instead of throwing.
 * Product and category reads check ProductMemoryCache first unless forceRefresh is set. Successful
 * fetches have their text decoded before they are cached, and fetched products have their images
 * prefetched. Every cart-changing call returns the server's updated Cart, decoded the same way.
 * Category lookups page through getCategories, skipping ids already seen and stopping after ten
 * pages.
 */
package com.mitatra.app.data.repository

import android.content.Context

import com.mitatra.app.MitatraImageLoader
import com.mitatra.app.data.model.AddToCartRequest
import com.mitatra.app.data.model.Address
import com.mitatra.app.data.model.Cart
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.CheckoutOrderRequest
import com.mitatra.app.data.model.CheckoutRequest
import com.mitatra.app.data.model.CheckoutResponse
import com.mitatra.app.data.model.CreateProductReviewRequest
import com.mitatra.app.data.model.CustomerOrder
import com.mitatra.app.data.model.IconicCheckoutDataResponse
import com.mitatra.app.data.model.IconicSlotsResponse
import com.mitatra.app.data.model.OrderTracking
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.ProductReview
import com.mitatra.app.data.model.ProductVariation
import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.data.model.RemoveCartItemRequest
import com.mitatra.app.data.model.SelectShippingRateRequest
import com.mitatra.app.data.model.StoreApiExtensionUpdateRequest
import com.mitatra.app.data.model.decodedText
import com.mitatra.app.data.model.UpdateCartItemRequest
import com.mitatra.app.data.model.UpdateCustomerRequest
import com.mitatra.app.data.model.WpCommentResponse
import com.mitatra.app.data.remote.RetrofitInstance
import com.mitatra.app.data.remote.StoreApi
import com.mitatra.app.util.HtmlTextDecoder
import com.google.gson.JsonParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

import java.io.IOException

class StoreRepository(context: Context) {
    /**
     * The application context is kept instead of the caller's context, so the repository holds no
     * reference to whatever Activity or other component created it.
     */
    private val context = context.applicationContext
    private val api = RetrofitInstance.get(context)

    /**
     * Both singletons are initialized at construction, before any method can read the cache or
     * prefetch images.
     */
    init {
        ProductMemoryCache.initialize(context)
        MitatraImageLoader.initialize(context)
    }

    suspend fun getProducts(
        search: String? = null,
        categoryId: Int? = null,
        page: Int = 1,
        perPage: Int = 20,
        orderBy: String? = "popularity",
        onSale: Boolean? = null,
        after: String? = null,
        forceRefresh: Boolean = false,
    ): ApiResult<List<Product>> {
        // The key covers every query parameter but not forceRefresh, so a forced refresh
        // overwrites the same entry that a normal call reads.
        val cacheKey = ProductMemoryCache.productListKey(search, categoryId, page, perPage, orderBy, onSale, after)
        if (!forceRefresh) {
            // A cache hit returns at once, with no network call and no image prefetch.
            ProductMemoryCache.getList(cacheKey)?.let { return ApiResult.Success(it) }
        }
        // Arguments are positional, and the nulls fill API parameters that this method does not
        // expose.
        val result = safeCall { api.getProducts(search, null, categoryId, null, null, null, orderBy, onSale, after, page, perPage) }
        // On failure nothing is written, so an older cached list for this key survives a failed
        // forced refresh.
        if (result !is ApiResult.Success) return result
        // Decoding happens before caching, so cache hits return already-decoded products.
        val products = result.data.map { product -> product.decodedText() }
        ProductMemoryCache.putList(cacheKey, products)
        MitatraImageLoader.prefetchProducts(context, products)
        return ApiResult.Success(products)
    }

    suspend fun getProductReviews(productId: Int): ApiResult<List<ProductReview>> = safeCall {
        api.getProductReviews(productId = productId)
    }

    suspend fun submitProductReview(
        productId: Int,
        review: String,
        rating: Int,
        reviewer: String,
        reviewerEmail: String,
    ): ApiResult<WpCommentResponse> = safeCall {
        // The rating is sent inside the meta map under the "rating" key, not as a top-level field.
        api.createProductReview(
            CreateProductReviewRequest(
                post = productId,
                content = review,
                author = reviewer,
                authorEmail = reviewerEmail,
                meta = mapOf("rating" to rating),
            ),
        )
    }

    suspend fun getProductBySlug(slug: String): ApiResult<Product> {
        // The slug lookup asks for one item. If the list comes back empty, error() throws inside
        // transform, and safeCall's generic catch turns that into Error("Product not found").
        val result = safeCall(
            block = { api.getProducts(slug = slug, orderBy = "date", page = 1, perPage = 1) },
            transform = { products -> products.firstOrNull() ?: error("Product not found") },
        )
        if (result !is ApiResult.Success) return result
        val product = result.data.decodedText()
        // The product goes into the same cache that getProduct reads, so a later lookup by id may
        // skip the network.
        ProductMemoryCache.putProduct(product)
        MitatraImageLoader.prefetchProducts(context, listOf(product))
        return ApiResult.Success(product)
    }

    suspend fun getCategoryBySlug(slug: String): ApiResult<Category> {
        // The slug is trimmed so stray whitespace does not stop a match; case is also ignored in
        // the comparison below.
        val cleanSlug = slug.trim().lowercase()
        val perPage = 100
        val seenIds = mutableSetOf<Int>()
        var page = 1
        // Walks at most 10 pages of categories looking for the slug.
        while (true) {
            // Cached pages are reused here, because forceRefresh is always false for this lookup.
            when (val result = getCategories(page = page, perPage = perPage, forceRefresh = false)) {
                is ApiResult.Error -> return result
                is ApiResult.Success -> {
                    // seenIds.add returns false for an id already recorded, so this filter keeps
                    // only categories not seen on earlier pages.
                    val pageItems = result.data.filter { category -> seenIds.add(category.id) }
                    pageItems.firstOrNull { category -> category.slug.equals(cleanSlug, ignoreCase = true) }?.let { category ->
                        return ApiResult.Success(category)
                    }
                    // The loop stops on a short page, on a page with only repeated ids, or at page
                    // 10. For example, 250 categories at 100 per page gives 100, 100, then 50, so
                    // it stops after page 3. At most 1000 categories are scanned.
                    if (result.data.size < perPage || pageItems.isEmpty() || page >= 10) break
                    page += 1
                }
            }
        }
        // This is reached only when the loop breaks without finding a matching slug.
        return ApiResult.Error("Category not found")
    }

    suspend fun getProduct(id: Int, forceRefresh: Boolean = false): ApiResult<Product> {
        if (!forceRefresh) {
            // Same cache-first rule as getProducts: only forceRefresh skips the memory cache.
            ProductMemoryCache.getProduct(id)?.let { return ApiResult.Success(it) }
        }
        val result = safeCall { api.getProduct(id) }
        if (result !is ApiResult.Success) return result
        val product = result.data.decodedText()
        ProductMemoryCache.putProduct(product)
        MitatraImageLoader.prefetchProducts(context, listOf(product))
        return ApiResult.Success(product)
    }

    /**
     * The variation is fetched as a product filtered by parent and include id. The first item's
     * prices and stock flags are copied into a ProductVariation. Unlike products, the result is
     * neither text-decoded nor cached.
     */
    suspend fun getVariation(productId: Int, variationId: Int): ApiResult<ProductVariation> = safeCall(
        block = { api.getVariationProducts(parentId = productId, include = variationId.toString(), page = 1, perPage = 1) },
        transform = { products ->
            val item = products.firstOrNull() ?: error("Variation $variationId was not found")
            ProductVariation(
                id = item.id,
                attributes = item.attributes,
                price = item.prices.price,
                regularPrice = item.prices.regularPrice,
                salePrice = item.prices.salePrice,
                isInStock = item.isInStock,
                isPurchasable = item.isPurchasable,
            )
        },
    )

    suspend fun getCategories(
        search: String? = null,
        page: Int = 1,
        perPage: Int = 100,
        forceRefresh: Boolean = false,
    ): ApiResult<List<Category>> {
        // As with product lists, the key leaves out forceRefresh, so a refresh replaces the entry
        // that later calls read.
        val cacheKey = ProductMemoryCache.categoryListKey(search = search, page = page, perPage = perPage)
        if (!forceRefresh) {
            ProductMemoryCache.getCategories(cacheKey)?.let { return ApiResult.Success(it) }
        }
        val result = safeCall(
            block = { api.getCategories(page = page, perPage = perPage, search = search) },
            transform = { categories -> categories.map { category -> category.decodedText() } },
        )
        // Only successful, already-decoded pages are cached; errors pass through unchanged.
        if (result is ApiResult.Success) {
            ProductMemoryCache.putCategories(cacheKey, result.data)
        }
        return result
    }

    suspend fun getAllCategories(forceRefresh: Boolean = false): ApiResult<List<Category>> {
        val perPage = 100
        val categories = mutableListOf<Category>()
        val seenIds = mutableSetOf<Int>()
        var page = 1
        while (true) {
            // An error on the first page is returned as is. An error on a later page ends the walk
            // and returns what was gathered so far as a Success. For example, page 1 succeeds and
            // page 2 hits a network error: the caller gets page 1's items with no error.
            when (val result = getCategories(page = page, perPage = perPage, forceRefresh = forceRefresh)) {
                is ApiResult.Error -> return if (categories.isEmpty()) result else ApiResult.Success(categories)
                is ApiResult.Success -> {
                    val pageItems = result.data.filter { category -> seenIds.add(category.id) }
                    categories += pageItems
                    // Same stop rules as getCategoryBySlug: a short page, no new ids, or the
                    // ten-page cap.
                    if (result.data.size < perPage || pageItems.isEmpty() || page >= 10) break
                    page += 1
                }
            }
        }
        return ApiResult.Success(categories)
    }

    suspend fun getCart(): ApiResult<Cart> = safeCall(
        block = { api.getCart() },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun getCustomerOrders(): ApiResult<List<CustomerOrder>> = safeCall { api.getCustomerOrders() }

    suspend fun getOrderTracking(orderId: String? = null, phone: String? = null): ApiResult<List<OrderTracking>> = safeCall {
        api.getOrderTracking(orderId, phone)
    }

    suspend fun getPublicCoupons(): ApiResult<List<PublicCoupon>> = safeCall { api.getPublicCoupons() }

    /**
     * The result is true only when "success" equals the Boolean true. A missing key or a string
     * value such as "true" gives false.
     */
    suspend fun submitProductRequest(phone: String, products: String): ApiResult<Boolean> = safeCall(
        block = { api.submitProductRequest(mapOf("phone" to phone, "products" to products)) },
        transform = { response -> response["success"] == true },
    )

    /**
     * variation defaults to an empty attribute list when the caller passes none.
     */
    suspend fun addToCart(productId: Int, quantity: Int, variation: List<CartVariationAttribute> = emptyList()): ApiResult<Cart> = safeCall(
        block = { api.addToCart(AddToCartRequest(productId, quantity, variation)) },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun updateCartItem(key: String, quantity: Int): ApiResult<Cart> = safeCall(
        block = { api.updateCartItem(UpdateCartItemRequest(key = key, quantity = quantity)) },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun removeCartItem(key: String): ApiResult<Cart> = safeCall(
        block = { api.removeCartItem(RemoveCartItemRequest(key = key)) },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun applyCoupon(code: String): ApiResult<Cart> = safeCall(
        block = { api.applyCoupon(mapOf("code" to code)) },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun removeCoupon(code: String): ApiResult<Cart> = safeCall(
        block = { api.removeCoupon(mapOf("code" to code)) },
        transform = { cart -> cart.decodedText() },
    )

    /**
     * The one address is sent as both billing and shipping address.
     */
    suspend fun updateCustomerAddress(address: Address): ApiResult<Cart> = safeCall(
        block = { api.updateCustomer(UpdateCustomerRequest(billingAddress = address, shippingAddress = address)) },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun selectShippingRate(packageId: Int, rateId: String): ApiResult<Cart> = safeCall(
        block = { api.selectShippingRate(SelectShippingRateRequest(packageId = packageId, rateId = rateId)) },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun getCheckout(): ApiResult<CheckoutResponse> = safeCall { api.getCheckout() }

    suspend fun getIconicCheckoutData(shippingMethod: String): ApiResult<IconicCheckoutDataResponse> = safeCall {
        api.getIconicCheckoutData(shippingMethod)
    }

    suspend fun getIconicSlotsOnDate(dateYmd: String, shippingMethod: String): ApiResult<IconicSlotsResponse> = safeCall {
        api.getIconicSlotsOnDate(dateYmd, shippingMethod)
    }

    /**
     * The delivery date, its Y-M-D form and the timeslot are sent as cart extension data under the
     * "iconic-wds" namespace. The response is the updated cart.
     */
    suspend fun updateIconicDeliveryExtension(date: String, dateYmd: String, timeslot: String): ApiResult<Cart> = safeCall(
        block = {
            api.updateCartExtension(
                StoreApiExtensionUpdateRequest(
                    namespace = "iconic-wds",
                    data = mapOf("date" to date, "date_ymd" to dateYmd, "timeslot" to timeslot),
                ),
            )
        },
        transform = { cart -> cart.decodedText() },
    )

    suspend fun submitCheckout(request: CheckoutRequest): ApiResult<CheckoutResponse> = safeCall {
        api.submitCheckout(request)
    }

    /**
     * Fields are copied from the CheckoutRequest into a CheckoutOrderRequest, adding the order
     * key.
     */
    suspend fun submitCheckoutOrder(orderId: Int, key: String, request: CheckoutRequest): ApiResult<CheckoutResponse> = safeCall {
        api.submitCheckoutOrder(
            orderId,
            CheckoutOrderRequest(
                key = key,
                billingAddress = request.billingAddress,
                shippingAddress = request.shippingAddress,
                paymentMethod = request.paymentMethod,
                paymentData = request.paymentData,
                customerNote = request.customerNote,
                extensions = request.extensions,
            ),
        )
    }

    suspend fun submitCheckoutViaRestRoute(request: CheckoutRequest): ApiResult<CheckoutResponse> = safeCall {
        api.submitCheckoutViaRestRoute(request)
    }

    suspend fun submitCheckoutOrderViaRestRoute(orderId: Int, key: String, request: CheckoutRequest): ApiResult<CheckoutResponse> = safeCall {
        // The route path is built from the order id; orderId 42 gives "/wc/store/v1/checkout/42".
        // The body is built the same way as in submitCheckoutOrder.
        api.submitCheckoutOrderViaRestRoute(
            "/wc/store/v1/checkout/$orderId",
            CheckoutOrderRequest(
                key = key,
                billingAddress = request.billingAddress,
                shippingAddress = request.shippingAddress,
                paymentMethod = request.paymentMethod,
                paymentData = request.paymentData,
                customerNote = request.customerNote,
                extensions = request.extensions,
            ),
        )
    }

    // Runs the request on the IO dispatcher and wraps the outcome in an ApiResult.
    private suspend fun <T> safeCall(block: suspend () -> Response<T>): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            val response = block()
            if (response.isSuccessful) {
                // A 2xx response with a null body throws IllegalStateException here. The generic
                // catch below turns it into Error("Empty response body").
                ApiResult.Success(response.body() ?: error("Empty response body"))
            } else {
                // The server's JSON message is used when it can be parsed. Otherwise the status
                // code is used, so a 404 with a non-JSON body gives "Request failed: 404".
                ApiResult.Error(parseWooError(response.errorBody()?.string()) ?: "Request failed: ${response.code()}")
            }
        } catch (io: IOException) {
            // IOException is caught before the general Exception, so connection failures get the
            // fixed network message rather than the exception's own text.
            ApiResult.Error("Network error. Please check your connection.")
        } catch (error: Exception) {
            // Any other exception, including ones thrown while reading the error body, becomes an
            // Error carrying its message, or a generic text if it has none.
            ApiResult.Error(error.message ?: "Unexpected error")
        }
    }

    // Same as above, but maps a successful body through transform before wrapping it.
    private suspend fun <T, R> safeCall(
        block: suspend () -> Response<T>,
        transform: (T) -> R,
    ): ApiResult<R> = withContext(Dispatchers.IO) {
        try {
            val response = block()
            if (response.isSuccessful) {
                // transform runs inside the try on the IO dispatcher. Anything it throws, such as
                // the not-found errors in getProductBySlug and getVariation, becomes an Error
                // carrying that exception's message.
                ApiResult.Success(transform(response.body() ?: error("Empty response body")))
            } else {
                ApiResult.Error(parseWooError(response.errorBody()?.string()) ?: "Request failed: ${response.code()}")
            }
        } catch (io: IOException) {
            ApiResult.Error("Network error. Please check your connection.")
        } catch (error: Exception) {
            ApiResult.Error(error.message ?: "Unexpected error")
        }
    }

    /**
     * Returns the "message" field of a JSON error object, passed through HtmlTextDecoder.decode,
     * or null when the body is absent or blank.
     */
    private fun parseWooError(body: String?): String? {
        if (body.isNullOrBlank()) return null
        return try {
            // A body that is not JSON, is not an object, or has a non-string message throws here.
            // A missing "message" key just yields null through the safe calls.
            body
                .let { JsonParser.parseString(it).asJsonObject }
                .get("message")
                ?.asString
                ?.let(HtmlTextDecoder::decode)
        } catch (_: Exception) {
            // Returning null lets the caller fall back to "Request failed: <code>"; an HTML error
            // page with status 500 ends up as "Request failed: 500".
            null
        }
    }
}
