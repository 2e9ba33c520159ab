/*
 * No-argument callback that applies one public coupon's code through the view model. It passes a
 * dismiss handler so the coupon popup closes only once the apply call reports success.
 */
package com.mitatra.app.ui.screens

import androidx.compose.runtime.MutableState

import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.viewmodel.CartViewModel

internal class CouponApplyHandler(
    private val cartViewModel: CartViewModel,
    private val coupon: PublicCoupon,
    private val showCouponPopup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        cartViewModel.applyCouponCode(
            coupon.code,
            CouponPopupDismissHandler(showCouponPopup),
        )
    }
}
