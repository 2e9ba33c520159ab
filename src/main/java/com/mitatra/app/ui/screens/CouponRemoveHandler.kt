/*
 * No-argument callback bound to one applied cart coupon that asks the view model to remove it by
 * its code.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.CartCoupon
import com.mitatra.app.viewmodel.CartViewModel

internal class CouponRemoveHandler(
    private val cartViewModel: CartViewModel,
    private val coupon: CartCoupon,
) : () -> Unit {
    override fun invoke() {
        cartViewModel.removeCoupon(coupon.code)
    }
}
