/*
 * Wraps the cart view model's applyCoupon action as a no-argument callback.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.CartViewModel

internal class ApplyCouponReference(
    private val cartViewModel: CartViewModel
) : () -> Unit {
    override fun invoke() {
        cartViewModel.applyCoupon()
    }
}
