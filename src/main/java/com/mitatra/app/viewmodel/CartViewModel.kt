/*
 * Keeps the cart screen's state in one StateFlow and changes it in response to UI calls that reach
 * the store repository. Most repository calls are launched in viewModelScope and, on success,
 * replace the cart with the snapshot the server returns. Quantity changes are applied locally at
 * once and then sent after a per-item delay, so rapid taps collapse into one request. Keys of
 * items with a request in flight are held in pendingKeys until that request ends, and any failure
 * is shown through the error field.
 */
package com.mitatra.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitatra.app.data.model.Cart
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CartViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = StoreRepository(application)

    private val _uiState = MutableStateFlow(CartUiState())
    val uiState: StateFlow<CartUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending debounced update for each item key; a newer change or a removal cancels
     * the entry stored under that key.
     */
    private val quantityJobs = mutableMapOf<String, Job>()

    init {
        // Loads the cart as soon as the view model is created, so the first state emitted goes to
        // loading before the server cart arrives.
        refreshCart()
    }

    /**
     * Replaces only the cart, without a request; loading, error and coupon fields stay as they
     * were.
     */
    fun setCart(cart: Cart) {
        _uiState.value = _uiState.value.copy(cart = cart)
    }

    fun refreshCart(error: String? = null) {
        viewModelScope.launch {
            // Clears any earlier error so it does not linger after a successful reload; an error
            // passed in stays shown.
            _uiState.value = _uiState.value.copy(isLoading = true, error = error)
            // A success does not touch the error field, so an error passed in stays visible next
            // to the freshly loaded cart.
            when (val result = repository.getCart()) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(isLoading = false, cart = result.data)
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    fun addToCart(
        productId: Int,
        quantity: Int,
        variation: List<CartVariationAttribute> = emptyList(),
        onResult: (Boolean) -> Unit = {}
    ) {
        viewModelScope.launch {
            // No loading flag is set here; the state is updated before onResult runs, so a caller
            // reading uiState in the callback sees the new cart or error.
            when (val result = repository.addToCart(productId, quantity, variation)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(cart = result.data, error = null)
                    onResult(true)
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(error = result.message)
                    onResult(false)
                }
            }
        }
    }

    fun changeQuantity(key: String, newQuantity: Int) {
        // With no cart loaded yet there is nothing to edit, so no request is made either.
        val current = _uiState.value.cart ?: return
        // Negative quantities are shown as zero locally, e.g. -2 shows 0, and the delayed request
        // below then removes the item because -2 is not above zero.
        val updatedItems = current.items.map { item ->
            if (item.key == key) item.copy(quantity = newQuantity.coerceAtLeast(0)) else item
        }
        _uiState.value = _uiState.value.copy(cart = current.copy(items = updatedItems))

        // Debounce server updates per item; a newer change cancels the pending one
        quantityJobs[key]?.cancel()
        quantityJobs[key] = viewModelScope.launch {
            // Three taps within 350 ms cancel the first two jobs during this delay, so only the
            // last quantity is sent.
            delay(350)
            // The key is marked pending only after the delay, so the item shows as busy only while
            // the request itself runs.
            _uiState.value = _uiState.value.copy(pendingKeys = _uiState.value.pendingKeys + key)
            val result = if (newQuantity > 0) {
                repository.updateCartItem(key, newQuantity)
            } else {
                repository.removeCartItem(key)
            }
            when (result) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        cart = result.data,
                        pendingKeys = _uiState.value.pendingKeys - key
                    )
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        error = result.message,
                        pendingKeys = _uiState.value.pendingKeys - key
                    )
                    // The local quantity may now disagree with the server, so the whole cart is
                    // reloaded, keeping the error.
                    refreshCart(result.message)
                }
            }
        }
    }

    fun removeItem(key: String) {
        // Cancels any debounced quantity change for this item so it cannot be sent after the
        // removal.
        quantityJobs[key]?.cancel()
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(pendingKeys = _uiState.value.pendingKeys + key)
            when (val result = repository.removeCartItem(key)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    cart = result.data,
                    pendingKeys = _uiState.value.pendingKeys - key
                )
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(
                    error = result.message,
                    pendingKeys = _uiState.value.pendingKeys - key
                )
            }
        }
    }

    fun onCouponInputChanged(value: String) {
        _uiState.value = _uiState.value.copy(couponInput = value)
    }

    fun removeCoupon(code: String) {
        viewModelScope.launch {
            when (val result = repository.removeCoupon(code)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    cart = result.data,
                    couponInput = "",
                    error = null
                )
                is ApiResult.Error -> _uiState.value = _uiState.value.copy(error = result.message)
            }
        }
    }

    fun applyCoupon() {
        // The input is trimmed again inside applyCouponCode, so surrounding spaces never reach the
        // server.
        applyCouponCode(_uiState.value.couponInput.trim())
    }

    fun applyCouponCode(code: String, onResult: (Boolean) -> Unit = {}) {
        val input = code.trim()
        // Empty or whitespace-only input fails at once without a request, and onResult(false) runs
        // before this method returns.
        if (input.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "Please enter a coupon code.")
            onResult(false)
            return
        }
        viewModelScope.launch {
            when (val result = repository.applyCoupon(input)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        cart = result.data,
                        couponInput = "",
                        error = null
                    )
                    onResult(true)
                }
                is ApiResult.Error -> {
                    // The raw server message is replaced by one of four fixed texts chosen in
                    // friendlyCouponError.
                    _uiState.value = _uiState.value.copy(error = friendlyCouponError(result.message))
                    onResult(false)
                }
            }
        }
    }

    private fun friendlyCouponError(message: String): String {
        val lower = message.lowercase()
        // Checks run in order, so "Coupon has expired" matches the first case and gets the expired
        // text instead of the wider coupon case; a message matching none, e.g. "timeout", gets the
        // generic retry text.
        return when {
            lower.contains("expired") -> "Sorry, this coupon has expired."
            lower.contains("already applied") || lower.contains("already in the cart") -> "This coupon has already been applied."
            lower.contains("coupon") || lower.contains("discount") || lower.contains("not valid") ||
                lower.contains("invalid") || lower.contains("does not exist") || lower.contains("doesn't exist") ||
                lower.contains("not applicable") || lower.contains("minimum") || lower.contains("maximum") ||
                lower.contains("product") || lower.contains("category") -> "Sorry, this coupon cannot be used for this order."
            else -> "Something went wrong. Please try again."
        }
    }

    override fun onCleared() {
        // Stops every debounced quantity job still waiting when the screen's view model is
        // cleared.
        quantityJobs.values.forEach(Job::cancel)
        super.onCleared()
    }
}
