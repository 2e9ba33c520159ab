/*
 * Holds the product detail screen's state in one StateFlow and the logic that fills it: loading a
 * product, its reviews and recommendations, resolving a variation from selected attributes,
 * building cart attributes and submitting a review. loadProduct replaces the whole state, then on
 * success starts the review and recommendation loads in their own coroutines, each of which
 * updates the shared state by copying its latest value. Attribute names are compared only after
 * normalization, so the selection, the variation resolution and the cart list agree on which name
 * means which attribute. Review submission needs a logged-in user and non-blank text.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.ProductVariation
import com.mitatra.app.data.model.VariationAttribute
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProductDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = StoreRepository(application)
    private val authRepository = AuthRepository(application)

    private val _uiState = MutableStateFlow(ProductDetailUiState())
    val uiState: StateFlow<ProductDetailUiState> = _uiState.asStateFlow()

    fun loadProduct(id: Int) {
        viewModelScope.launch {
            // A fresh state clears the quantity, selections, reviews and recommendations left from
            // any earlier product before the fetch.
            _uiState.value = ProductDetailUiState(isLoading = true)
            when (val result = repository.getProduct(id)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        product = result.data
                    )
                    // loadRecommendations reads the product from state to find its category, so it
                    // runs only after the copy above has stored the product.
                    loadReviews(id)
                    loadRecommendations(id)
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.message
                    )
                }
            }
        }
    }

    fun setQuantity(qty: Int) {
        // Values below 1 are ignored and the previous quantity stays.
        if (qty < 1) return
        _uiState.value = _uiState.value.copy(quantity = qty)
    }

    fun selectAttribute(attribute: String, value: String) {
        val current = _uiState.value
        // Works on a copy, so the map held by the current state is not changed in place.
        val updated = current.selectedAttributes.toMutableMap()
        updated[attribute] = value

        val product = current.product
        if (product != null) {
            // Null until every attribute has a value or when no variation matches, which also
            // clears a variation chosen earlier.
            val match = resolveVariation(product, updated)
            _uiState.value = current.copy(
                selectedAttributes = updated,
                selectedVariation = match
            )
            // A matched variation without a price is fetched in full, unless the selection changed meanwhile
            if (match != null && match.price.isNullOrBlank()) {
                viewModelScope.launch {
                    val full = repository.getVariation(product.id, match.id)
                    if (full is ApiResult.Success) {
                        val latest = _uiState.value
                        if (latest.selectedVariation?.id == match.id) {
                            // The fetched variation's attributes are overwritten with the
                            // currently selected values, and selected attributes it lacks are
                            // added.
                            _uiState.value = latest.copy(
                                selectedVariation = mergeVariationSelection(full.data, latest.selectedAttributes)
                            )
                        }
                    }
                }
            }
        }
    }

    // Compares attribute names regardless of case, the "pa_" prefix, spaces, underscores and dashes
    private fun normalizeAttributeName(value: String): String {
        // For example " pa_Size-Name " becomes "sizename" and "Pa_Color" becomes "color", because
        // lowercasing runs before the prefix is removed.
        return value
            .trim()
            .lowercase()
            .removePrefix("pa_")
            .replace(" ", "")
            .replace("_", "")
            .replace("-", "")
    }

    /**
     * Returns an empty list when no variation is resolved. Each variation attribute takes the
     * selected value whose name normalizes the same, or else its own value, and blank results are
     * skipped. For example, variation attribute pa_color with value "" and selection {Color: Red}
     * gives pa_color=Red, keeping the variation's name.
     */
    fun addToCartVariation(): List<CartVariationAttribute> {
        val current = _uiState.value
        val selectedVariation = current.selectedVariation ?: return emptyList()
        val selectedAttrs = current.selectedAttributes

        val result = mutableListOf<CartVariationAttribute>()
        selectedVariation.attributes.forEach { variationAttr ->
            val matchedValue = selectedAttrs.entries.firstOrNull {
                normalizeAttributeName(it.key) == normalizeAttributeName(variationAttr.name)
            }?.value ?: variationAttr.value
            if (matchedValue.isNotBlank()) {
                result.add(
                    CartVariationAttribute(
                        attribute = variationAttr.name,
                        value = matchedValue
                    )
                )
            }
        }

        // Selected attributes the variation doesn't list are appended as well
        val seen = result.map { normalizeAttributeName(it.attribute) }.toMutableSet()
        // Appended entries keep the name as it was selected, and seen stops a second key that
        // normalizes the same, such as "Size" after "pa_size", from being added twice.
        selectedAttrs.forEach { (name, value) ->
            val key = normalizeAttributeName(name)
            if (value.isNotBlank() && key !in seen) {
                result.add(CartVariationAttribute(attribute = name, value = value))
                seen.add(key)
            }
        }

        return result
    }

    // Finds the variation whose attributes match every selected value, once all attributes are selected
    private fun resolveVariation(product: Product, selected: Map<String, String>): ProductVariation? {
        // Names are gathered across all variations, so when variations list different attributes,
        // every one of them must be selected before any match is tried.
        val allAttributes = product.variations.flatMap { it.attributes }
        val attributeNames = allAttributes
            .map { normalizeAttributeName(it.name) }
            .distinct()

        if (attributeNames.isEmpty()) return null
        val selectedKeys = selected.keys.map { normalizeAttributeName(it) }
        // Distinct normalized keys are counted, so "pa_size" and "Size" count once. With color and
        // size on the product and only color selected, 1 < 2 returns null. Extra selected keys do
        // not block a match.
        if (selectedKeys.distinct().size < attributeNames.size) return null

        // Returns the first variation that, for every name, has that attribute with a value equal
        // to the selected one after trimming and ignoring case. A variation missing any attribute
        // never matches.
        return product.variations.firstOrNull { variation ->
            attributeNames.all { attrName ->
                val selectedValue = selected.entries.firstOrNull {
                    normalizeAttributeName(it.key) == attrName
                }?.value
                selectedValue != null && variation.attributes.any {
                    normalizeAttributeName(it.name) == attrName &&
                        it.value.trim().equals(selectedValue.trim(), ignoreCase = true)
                }
            }
        }
    }

    /**
     * Builds a copy of the variation whose attributes carry the selected values: a matching name,
     * after normalization, has its value replaced while keeping the variation's name, and an
     * unmatched one is appended.
     */
    private fun mergeVariationSelection(
        variation: ProductVariation,
        selected: Map<String, String>
    ): ProductVariation {
        val updatedAttributes = variation.attributes.toMutableList()
        selected.forEach { (name, value) ->
            val existingIndex = updatedAttributes.indexOfFirst {
                normalizeAttributeName(it.name) == normalizeAttributeName(name)
            }
            if (existingIndex >= 0) {
                updatedAttributes[existingIndex] = updatedAttributes[existingIndex].copy(value = value)
            } else {
                updatedAttributes.add(VariationAttribute(name = name, value = value))
            }
        }
        return variation.copy(attributes = updatedAttributes)
    }

    fun getReviewerEmail(): String = authRepository.getCachedEmail()

    fun setReviewText(value: String) {
        _uiState.value = _uiState.value.copy(reviewText = value, reviewError = null)
    }

    fun setReviewRating(value: Int) {
        // Ratings are clamped, so 0 becomes 1 and 9 becomes 5.
        _uiState.value = _uiState.value.copy(reviewRating = value.coerceIn(1, 5), reviewError = null)
    }

    /**
     * Both checks run on a snapshot before any network call, and they report their failure through
     * reviewError without launching.
     */
    fun submitReview(productId: Int) {
        val state = _uiState.value
        if (!authRepository.isLoggedIn()) {
            _uiState.value = state.copy(reviewError = "Please log in to write a review.")
            return
        }
        if (state.reviewText.isBlank()) {
            _uiState.value = state.copy(reviewError = "Please write your review.")
            return
        }
        viewModelScope.launch {
            _uiState.value = state.copy(isSubmittingReview = true, reviewError = null)
            // The reviewer name falls back to an empty string when the session has no display
            // name.
            val result = repository.submitProductReview(
                productId = productId,
                review = state.reviewText.trim(),
                rating = state.reviewRating,
                reviewer = authRepository.getSession().displayName.orEmpty(),
                reviewerEmail = authRepository.getCachedEmail()
            )
            when (result) {
                is ApiResult.Success -> {
                    // On success the form resets to empty text and a rating of 5, and the reviews
                    // are fetched again to include the new one.
                    _uiState.value = _uiState.value.copy(
                        isSubmittingReview = false,
                        reviewText = "",
                        reviewRating = 5
                    )
                    loadReviews(productId)
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmittingReview = false,
                        reviewError = result.message
                    )
                }
            }
        }
    }

    private fun loadReviews(productId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingReviews = true)
            when (val result = repository.getProductReviews(productId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoadingReviews = false,
                        reviews = result.data
                    )
                }
                is ApiResult.Error -> {
                    // On failure the reviews already shown are kept, and no error is set.
                    _uiState.value = _uiState.value.copy(isLoadingReviews = false)
                }
            }
        }
    }

    // Up to six products from the first category, topped up with popular products
    private fun loadRecommendations(currentProductId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingRecommendations = true)

            // With no product loaded or no categories, categoryId is null and the category fetch
            // is skipped.
            val currentProduct = _uiState.value.product
            val categoryId = currentProduct
                ?.categories
                ?.firstOrNull()
                ?.id

            val categoryResult = if (categoryId != null) {
                repository.getProducts(
                    categoryId = categoryId,
                    page = 1,
                    perPage = 30,
                    orderBy = "popularity"
                )
            } else {
                // An empty success lets the popular-products step below fill all six places.
                ApiResult.Success(emptyList<Product>())
            }

            // For example, 30 category products including the current one become 29 after the
            // filter, and a random six of them are kept. An error gives an empty list.
            val source = when (categoryResult) {
                is ApiResult.Success -> categoryResult.data
                    .filter { it.id != currentProductId }
                    .shuffled()
                    .take(6)
                    .toMutableList()
                else -> mutableListOf()
            }

            // Topped up only when fewer than six were found; a failed popular fetch leaves the
            // list as it is.
            if (source.size < 6) {
                when (val popularResult = repository.getProducts(page = 1, perPage = 30, orderBy = "popularity")) {
                    is ApiResult.Success -> {
                        val seen = source.map { it.id }.toMutableSet()
                        popularResult.data.shuffled().forEach { product ->
                            if (product.id != currentProductId && seen.add(product.id) && source.size < 6) {
                                source.add(product)
                            }
                        }
                    }
                    is ApiResult.Error -> Unit
                }
            }

            // When both fetches fail or return nothing, recommendations becomes an empty list and
            // the loading flag is still cleared.
            _uiState.value = _uiState.value.copy(
                isLoadingRecommendations = false,
                recommendations = source.take(6)
            )
        }
    }
}
