/*
 * Result callback for applying a coupon: it hides the coupon popup on success and leaves it open
 * on failure.
 */
package com.mitatra.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CouponPopupDismissHandler(
    private val showCouponPopup: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            showCouponPopup.value = false
        }
    }
}
