/*
 * Single-argument callback that forwards each change to the coupon text input to the view model.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.CartViewModel

private class CouponInputHandler(
    private val viewModel: CartViewModel,
) : (String) -> Unit {
    override fun invoke(input: String) {
        viewModel.onCouponInputChanged(input)
    }
}
