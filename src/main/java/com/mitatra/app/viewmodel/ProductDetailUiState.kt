/*
 * Holds everything the product detail screen shows as one immutable value, with separate loading
 * flags and error fields so reviews, recommendations and review submission can load or fail
 * independently of the product.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.ProductReview
import com.mitatra.app.data.model.ProductVariation

/**
 * Defaults give the initial screen: no product, quantity 1, no attribute selection, empty review
 * draft rated 5.
 */
data class ProductDetailUiState(
    val isLoading: Boolean = false,
    val product: Product? = null,
    val quantity: Int = 1,
    val selectedAttributes: Map<String, String> = emptyMap(),
    val selectedVariation: ProductVariation? = null,
    val reviews: List<ProductReview> = emptyList(),
    val isLoadingReviews: Boolean = false,
    val recommendations: List<Product> = emptyList(),
    val isLoadingRecommendations: Boolean = false,
    val reviewText: String = "",
    val reviewRating: Int = 5,
    val isSubmittingReview: Boolean = false,
    val reviewError: String? = null,
    val error: String? = null
)
