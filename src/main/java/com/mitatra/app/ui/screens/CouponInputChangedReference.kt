package com.mitatra.app.ui.screens

import com.mitatra.app.viewmodel.CartViewModel

internal class CouponInputChangedReference(
    private val cartViewModel: CartViewModel
) : kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit> {
    /**
     * Forwards every text change unchanged, including an empty string, to the cart view model.
     */
    override fun invoke(p0: kotlin.String) {
        cartViewModel.onCouponInputChanged(p0)
    }
}
