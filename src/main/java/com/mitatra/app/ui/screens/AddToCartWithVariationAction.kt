package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.viewmodel.CartViewModel

internal class AddToCartWithVariationAction(
    private val cartViewModel: CartViewModel,
    private val product: Product
) : Function3<Int, List<CartVariationAttribute>, Function1<Boolean, Unit>, Unit> {
    /**
     * Like AddToCartAction, but also forwards the attribute list p2; p3 goes to addToCart
     * unchanged.
     */
    override fun invoke(
        p1: Int,
        p2: List<CartVariationAttribute>,
        p3: Function1<Boolean, Unit>
    ) {
        cartViewModel.addToCart(product.id, p1, p2, p3)
    }
}
