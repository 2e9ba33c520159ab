/*
 * Gives each app screen a route string, some with placeholders in braces; objects with
 * placeholders add createRoute, which fills those slots and passes text values through Uri.encode.
 */
package com.mitatra.app.ui.navigation

import android.net.Uri

sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Cart : Screen("cart")
    object Orders : Screen("orders?tab={tab}") {
        /**
         * Uri.encode stops a tab value containing "&", "?" or spaces from breaking the query
         * string; the default gives "orders?tab=all".
         */
        fun createRoute(tab: String = "all") = "orders?tab=${Uri.encode(tab)}"
    }
    object Account : Screen("account")
    object ProductRequest : Screen("product_request")
    object Checkout : Screen("checkout")
    object ProductDetail : Screen("product_detail/{productId}") {
        /**
         * An Int needs no encoding, so 42 gives "product_detail/42".
         */
        fun createRoute(productId: Int) = "product_detail/$productId"
    }
    object Search : Screen("search?query={query}") {
        /**
         * A null query becomes an empty value, giving "search?query=".
         */
        fun createRoute(query: String? = null) = "search?query=${Uri.encode(query ?: "")}"
    }
    object AllProducts : Screen("all_products?query={query}&category={category}&categoryName={categoryName}&sale={sale}") {
        /**
         * Null arguments become empty values and onSale becomes 1 or 0; categoryId 5 with onSale
         * true gives "all_products?query=&category=5&categoryName=&sale=1".
         */
        fun createRoute(query: String? = null, categoryId: Int? = null, categoryName: String? = null, onSale: Boolean = false) = "all_products?query=${Uri.encode(query ?: "")}&category=${categoryId?.toString() ?: ""}&categoryName=${Uri.encode(categoryName ?: "")}&sale=${if (onSale) 1 else 0}"
    }
    object AllCategories : Screen("all_categories")
    object Coupons : Screen("coupons")
    object PersonalInformation : Screen("personal_information")
    object AppSettings : Screen("app_settings")
    object AboutUs : Screen("about_us")
    object PrivacyPolicy : Screen("privacy_policy")
    object RefundPolicy : Screen("refund_policy")
    object TrackOrder : Screen("track_order?orderId={orderId}") {
        /**
         * A null orderId gives "track_order?orderId=" with an empty value.
         */
        fun createRoute(orderId: String? = null) = "track_order?orderId=${Uri.encode(orderId ?: "")}"
    }
}
