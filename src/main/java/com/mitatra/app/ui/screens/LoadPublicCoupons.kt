/*
 * Fetches public coupons through a repository built from the given context and publishes them to
 * Compose state, then clears the loading flag.
 */
package com.mitatra.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository

internal suspend fun loadPublicCoupons(
    context: Context,
    availableCoupons: MutableState<List<PublicCoupon>>,
    couponsLoading: MutableState<Boolean>,
) {
    val repository = StoreRepository(context)
    when (val result = repository.getPublicCoupons()) {
        is ApiResult.Success -> availableCoupons.value = result.data
        is ApiResult.Error -> availableCoupons.value = emptyList()
    }
    // Runs after either branch, so the flag ends false whether the fetch returned Success or
    // Error.
    couponsLoading.value = false
}
