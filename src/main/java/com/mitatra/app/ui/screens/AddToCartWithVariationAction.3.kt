package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

/**
 * Like AddToCartAction, but also passes the chosen variation attributes; an empty list is
 * forwarded as is, and result is passed through.
 */
internal class AddToCartWithVariationAction(
    private val cartViewModel: CartViewModel,
    private val recommendation: Product
) : (
    Int,
    List<CartVariationAttribute>,
    (Boolean) -> Unit
) -> Unit {

    override fun invoke(
        quantity: Int,
        variation: List<CartVariationAttribute>,
        result: (Boolean) -> Unit
    ) {
        cartViewModel.addToCart(
            productId = recommendation.id,
            quantity = quantity,
            variation = variation,
            result = result
        )
    }

}
