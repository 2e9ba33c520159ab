package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

private class AddToCartWithVariationAction(
    private val cartViewModel: CartViewModel,
    private val product: Product,
) : (Int, List<CartVariationAttribute>, (Boolean) -> Unit) -> Unit {
    override fun invoke(
        quantity: Int,
        variation: List<CartVariationAttribute>,
        result: (Boolean) -> Unit,
    ) {
        // Like the plain add-to-cart, but also sends the chosen variation attributes, and hands
        // the result callback on unchanged.
        cartViewModel.addToCart(
            productId = product.id,
            quantity = quantity,
            selectedVariation = variation,
            onResult = result,
        )
    }
}
