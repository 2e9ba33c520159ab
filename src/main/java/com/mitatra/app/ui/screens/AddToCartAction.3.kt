package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

/**
 * Adds the bound product to the cart without a variation argument; result is passed through
 * unchanged.
 */
internal class AddToCartAction(
    private val cartViewModel: CartViewModel,
    private val recommendation: Product
) : (Int, (Boolean) -> Unit) -> Unit {

    override fun invoke(
        quantity: Int,
        result: (Boolean) -> Unit
    ) {
        cartViewModel.addToCart(
            productId = recommendation.id,
            quantity = quantity,
            result = result
        )
    }

}
