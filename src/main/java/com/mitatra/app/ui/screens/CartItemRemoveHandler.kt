/*
 * No-argument callback bound to one cart item that asks the view model to remove it by its key.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartItem
import com.mitatra.app.viewmodel.CartViewModel

internal class CartItemRemoveHandler(
    private val cartViewModel: CartViewModel,
    private val item: CartItem,
) : () -> Unit {
    override fun invoke() {
        cartViewModel.removeItem(item.key)
    }
}
