/*
 * Renders one coupon row of a lazy list. Called with the row index, it fetches that coupon and
 * builds a click handler tied to the cart view model and the shared popup flag. It then draws a
 * full-width rounded surface that holds the coupon card.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.viewmodel.CartViewModel

internal class CouponItemContent(
    private val items: List<PublicCoupon>,
    private val cartViewModel: CartViewModel,
    private val showCouponPopup: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        it: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val coupon = items[it]
        val onClick =
            remember(cartViewModel, coupon) {
                CouponApplyHandler(
                    cartViewModel = cartViewModel,
                    coupon = coupon,
                    showCouponPopup = showCouponPopup,
                )
            }
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(17.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            content = { CouponCardContent(coupon = coupon) },
        )
    }
}
