/*
 * Callback bound to one cart item; each quantity it receives goes to the view model with that
 * item's key.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartItem
import com.mitatra.app.viewmodel.CartViewModel

internal class CartItemQuantityHandler(
    private val cartViewModel: CartViewModel,
    private val item: CartItem,
) : (Int) -> Unit {
    override fun invoke(quantity: Int) = cartViewModel.changeQuantity(item.key, quantity)
}
