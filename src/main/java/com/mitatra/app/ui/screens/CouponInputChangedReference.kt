/*
 * Forwards each coupon input string to the cart view model as a one-argument callback.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.CartViewModel

internal class CouponInputChangedReference(
    private val cartViewModel: CartViewModel
) : (String) -> Unit {
    override fun invoke(input: String) {
        cartViewModel.onCouponInputChanged(input)
    }
}
