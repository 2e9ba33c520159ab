package com.mitatra.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository

// Loads the full product so its variations can be picked; the loading flag is cleared on success and on error.
internal suspend fun loadCompactVariation(
    context: Context,
    product: Product,
    variationProduct: MutableState<Product?>,
    showVariationPicker: MutableState<Boolean>,
    loadingVariation: MutableState<Boolean>,
) {
    when (val result = StoreRepository(context).getProduct(product.id)) {
        is ApiResult.Success -> {
            // Stored before the picker flag is raised, so the picker opens with the loaded
            // product.
            variationProduct.value = result.data
            showVariationPicker.value = true
        }

        is ApiResult.Error -> Unit
    }
    // Runs after either branch. On error the picker stays closed and the previous product is kept.
    loadingVariation.value = false
}
