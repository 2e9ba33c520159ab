/*
 * Immutable cart screen state; cart starts as null and pendingKeys as an empty set.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Cart

data class CartUiState(
    val isLoading: Boolean = false,
    val cart: Cart? = null,
    val couponInput: String = "",
    val error: String? = null,
    val pendingKeys: Set<String> = emptySet(),
)
