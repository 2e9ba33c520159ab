/*
 * Declares the app's HTTP calls to the store's WooCommerce Store API, WordPress core routes and
 * the mitatra and iconic_wds routes as Retrofit suspend functions, each wrapped in Response so
 * callers read the status code and body themselves rather than getting an exception for a non-2xx
 * reply. Paths have no leading slash, so Retrofit resolves them against whatever base URL the
 * client was built with. Every cart-changing call here (add, update, remove, extensions, shipping
 * rate, customer, apply and remove coupon) replies with the full Cart, so callers can replace
 * their cart state from that reply without a separate getCart. Checkout can go through the pretty
 * /wp-json path or through index.php with a rest_route query, and both forms reach the same Store
 * API route with the same request and response types. The interface keeps no state and declares no
 * call order; any such order lives in the callers.
 */
package com.mitatra.app.data.remote

import com.mitatra.app.data.model.AddToCartRequest
import com.mitatra.app.data.model.MitatraCustomerProfile
import com.mitatra.app.data.model.Cart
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
import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.data.model.RemoveCartItemRequest
import com.mitatra.app.data.model.SelectShippingRateRequest
import com.mitatra.app.data.model.StoreApiExtensionUpdateRequest
import com.mitatra.app.data.model.StoreVariationProduct
import com.mitatra.app.data.model.UpdateCartItemRequest
import com.mitatra.app.data.model.UpdateCustomerRequest
import com.mitatra.app.data.model.WpCommentResponse
import com.mitatra.app.data.model.WpUserProfile
import com.mitatra.app.data.model.WpUserUpdate
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Store API (wc/store/v1) and related WordPress / Mitatra REST endpoints.
 */
interface StoreApi {

    /** GET /wp-json/wc/store/v1/cart */
    @GET("wp-json/wc/store/v1/cart")
    suspend fun getCart(): Response<Cart>

    /**
     * GET /wp-json/mitatra/v1/customer-profile
     */
    @GET("wp-json/mitatra/v1/customer-profile")
    suspend fun getMitatraCustomerProfile(): Response<MitatraCustomerProfile>

    /**
     * Takes the same WpUserUpdate body as updateCurrentWpUser but answers with a
     * MitatraCustomerProfile. Any field added to WpUserUpdate is therefore sent to both
     * endpoints.
     */
    @POST("wp-json/mitatra/v1/customer-profile")
    suspend fun updateMitatraCustomerProfile(@Body body: WpUserUpdate): Response<MitatraCustomerProfile>

    /**
     * Reads the signed-in WordPress user. The context query defaults to "edit", which asks
     * WordPress for the fuller edit view of the record, including fields such as email. That view
     * needs an authenticated request, so without the client's credentials it fails rather than
     * returning a reduced profile.
     */
    @GET("wp-json/wp/v2/users/me")
    suspend fun getCurrentWpUser(
        @Query("context") context: String = "edit",
    ): Response<WpUserProfile>

    /**
     * Writes changes to the signed-in WordPress user and replies with the updated WpUserProfile,
     * so the caller can refresh its copy from the response instead of calling getCurrentWpUser
     * again.
     */
    @POST("wp-json/wp/v2/users/me")
    suspend fun updateCurrentWpUser(@Body body: WpUserUpdate): Response<WpUserProfile>

    /** POST /wp-json/wc/store/v1/cart/add-item */
    @POST("wp-json/wc/store/v1/cart/add-item")
    suspend fun addToCart(@Body body: AddToCartRequest): Response<Cart>

    /** POST /wp-json/wc/store/v1/cart/update-item */
    @POST("wp-json/wc/store/v1/cart/update-item")
    suspend fun updateCartItem(
        @Body body: UpdateCartItemRequest,
    ): Response<Cart>

    /** POST /wp-json/wc/store/v1/cart/remove-item */
    @POST("wp-json/wc/store/v1/cart/remove-item")
    suspend fun removeCartItem(
        @Body body: RemoveCartItemRequest,
    ): Response<Cart>

    /** POST /wp-json/wc/store/v1/cart/extensions */
    @POST("wp-json/wc/store/v1/cart/extensions")
    suspend fun updateCartExtension(
        @Body body: StoreApiExtensionUpdateRequest,
    ): Response<Cart>

    /** POST /wp-json/wc/store/v1/cart/select-shipping-rate */
    @POST("wp-json/wc/store/v1/cart/select-shipping-rate")
    suspend fun selectShippingRate(
        @Body body: SelectShippingRateRequest,
    ): Response<Cart>

    /** POST /wp-json/wc/store/v1/cart/update-customer */
    @POST("wp-json/wc/store/v1/cart/update-customer")
    suspend fun updateCustomer(
        @Body body: UpdateCustomerRequest,
    ): Response<Cart>

    /** GET /wp-json/mitatra/v1/delivery-areas */
    @GET("wp-json/mitatra/v1/delivery-areas")
    suspend fun getDeliveryAreas(): Response<List<String>>

    /**
     * GET /wp-json/mitatra/v1/customer-orders. The body is a bare JSON array of orders.
     */
    @GET("wp-json/mitatra/v1/customer-orders")
    suspend fun getCustomerOrders(): Response<List<CustomerOrder>>

    /**
     * GET /wp-json/mitatra/v1/order-tracking, which looks orders up by id, by phone or by both.
     * Retrofit leaves out query parameters whose value is null, so getOrderTracking(phone = "x")
     * sends only ?phone=x, and a call with no arguments sends neither parameter. The body is
     * parsed as a list, so one lookup can return several tracking records or an empty array.
     */
    @GET("wp-json/mitatra/v1/order-tracking")
    suspend fun getOrderTracking(
        @Query("order_id") orderId: String? = null,
        @Query("phone") phone: String? = null,
    ): Response<List<OrderTracking>>

    /**
     * GET /wp-json/mitatra/v1/public-coupons. The body is a bare JSON array of coupons.
     */
    @GET("wp-json/mitatra/v1/public-coupons")
    suspend fun getPublicCoupons(): Response<List<PublicCoupon>>

    /** POST /wp-json/mitatra/v1/product-request */
    @POST("wp-json/mitatra/v1/product-request")
    suspend fun submitProductRequest(
        @Body body: Map<String, String>,
    ): Response<Map<String, Boolean>>

    /** POST /wp-json/wc/store/v1/cart/apply-coupon */
    @POST("wp-json/wc/store/v1/cart/apply-coupon")
    suspend fun applyCoupon(
        @Body body: Map<String, String>,
    ): Response<Cart>

    /** POST /wp-json/wc/store/v1/cart/remove-coupon */
    @POST("wp-json/wc/store/v1/cart/remove-coupon")
    suspend fun removeCoupon(
        @Body body: Map<String, String>,
    ): Response<Cart>

    /** GET /wp-json/wc/store/v1/checkout */
    @GET("wp-json/wc/store/v1/checkout")
    suspend fun getCheckout(): Response<CheckoutResponse>

    /** POST /wp-json/wc/store/v1/checkout */
    @POST("wp-json/wc/store/v1/checkout")
    suspend fun submitCheckout(
        @Body body: CheckoutRequest,
    ): Response<CheckoutResponse>

    /**
     * POSTs to the checkout route through index.php, with the rest_route query written directly
     * into the URL literal. WordPress accepts this form even when /wp-json URLs are not rewritten.
     * The body and the reply match submitCheckout. The order-specific variant below takes the
     * route as an encoded query value instead, so Retrofit does not percent-encode it and the
     * caller must pass a ready string such as "/wc/store/v1/checkout/42".
     */
    @POST("index.php?rest_route=/wc/store/v1/checkout")
    suspend fun submitCheckoutViaRestRoute(
        @Body body: CheckoutRequest,
    ): Response<CheckoutResponse>

    /** POST /wp-json/wc/store/v1/checkout/{orderId} */
    @POST("wp-json/wc/store/v1/checkout/{orderId}")
    suspend fun submitCheckoutOrder(
        @Path("orderId") orderId: Int,
        @Body body: CheckoutOrderRequest,
    ): Response<CheckoutResponse>

    /** POST index.php?rest_route=/wc/store/v1/checkout/{orderId}; the route goes in as a query value. */
    @POST("index.php")
    suspend fun submitCheckoutOrderViaRestRoute(
        @Query("rest_route", encoded = true) restRoute: String,
        @Body body: CheckoutOrderRequest,
    ): Response<CheckoutResponse>

    /** GET /wp-json/iconic_wds/v1/get_checkout_data */
    @GET("wp-json/iconic_wds/v1/get_checkout_data")
    suspend fun getIconicCheckoutData(
        @Query("shipping_method") shippingMethod: String,
    ): Response<IconicCheckoutDataResponse>

    /** GET /wp-json/iconic_wds/v1/get_slots_on_date */
    @GET("wp-json/iconic_wds/v1/get_slots_on_date")
    suspend fun getIconicSlotsOnDate(
        @Query("date") dateYmd: String,
        @Query("shipping_method") shippingMethod: String,
    ): Response<IconicSlotsResponse>

    /** GET /wp-json/wc/store/v1/products/categories */
    @GET("wp-json/wc/store/v1/products/categories")
    suspend fun getCategories(
        @Query("per_page") perPage: Int = 100,
        @Query("page") page: Int = 1,
        /** false = include empty categories. */
        @Query("hide_empty") hideEmpty: Boolean = false,
        /** Category search text. */
        @Query("search") search: String? = null,
        /** Filter categories by slug. */
        @Query("slug") slug: String? = null,
    ): Response<List<Category>>

    /**
     * Loads variations of a variable product, filtered by parent id and
     * the included variation ids.
     */
    @GET("wp-json/wc/store/v1/products")
    suspend fun getVariationProducts(
        @Query("parent") parentId: Int,
        @Query("include") include: String,
        @Query("type") type: String = "variation",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 1,
    ): Response<List<StoreVariationProduct>>

    /**
     * GET /wp-json/wc/store/v1/products
     * search = arbitrary text search.
     * slug    = exact slug match.
     */
    @GET("wp-json/wc/store/v1/products")
    suspend fun getProducts(
        @Query("search") search: String? = null,
        @Query("slug") slug: String? = null,
        @Query("category") categoryId: Int? = null,
        @Query("parent") parentId: Int? = null,
        @Query("include") include: String? = null,
        @Query("type") type: String? = null,
        /** Defaults to `popularity`; `null` omits the parameter. */
        @Query("orderby") orderBy: String? = "popularity",
        /** When true, only on-sale products are returned. */
        @Query("on_sale") onSale: Boolean? = null,
        /** Date filter sent as the `after` query parameter. */
        @Query("after") after: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): Response<List<Product>>

    /** GET /wp-json/wc/store/v1/products/{id} */
    @GET("wp-json/wc/store/v1/products/{id}")
    suspend fun getProduct(@Path("id") id: Int): Response<Product>

    /**
     * GET /wp-json/wc/store/v1/products/reviews for a single product. Page is 1-based and per_page
     * defaults to 20, the same as getProducts. Both are non-null Ints, so they are always sent.
     * For example, page = 2 with the default size asks for reviews 21 to 40 in the server's order.
     */
    @GET("wp-json/wc/store/v1/products/reviews")
    suspend fun getProductReviews(
        @Query("product") productId: Int,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): Response<List<ProductReview>>

    /**
     * Creates a review through the WordPress core comments endpoint rather than a Store API route,
     * so the reply is a WordPress comment object (WpCommentResponse) and not a ProductReview.
     * Reading the review back goes through getProductReviews.
     */
    @POST("wp-json/wp/v2/comments")
    suspend fun createProductReview(
        @Body body: CreateProductReviewRequest,
    ): Response<WpCommentResponse>
}
