/*
 * Adds one Classic Potato Chips line and taps quantities 2 to 4. The state must show 4 at once,
 * while only one update-item request follows the debounce. Setting the quantity to 0 then removes
 * the line with a remove-item request.
 */
package com.mitatra.app.viewmodel

import android.os.Looper
import com.mitatra.app.AppTestSupport
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** CartViewModel.changeQuantity shows each tap at once and sends only the last quantity, 350 ms later. */
@RunWith(RobolectricTestRunner::class)
class CartQuantityDebounceTest {
    @Test
    fun quickTapsSendOneUpdateAndZeroRemovesTheItem() {
        val stub = AppTestSupport.stub().apply { reset() }
        val vm = CartViewModel(RuntimeEnvironment.getApplication())
        awaitUntil { vm.uiState.value.cart != null }
        vm.addToCart(115, 1)
        awaitUntil { vm.uiState.value.cart!!.items.isNotEmpty() }
        val key = vm.uiState.value.cart!!.items.single().key
        fun updates() = stub.log.count { it.endsWith("/cart/update-item") }

        (2..4).forEach { vm.changeQuantity(key, it) }
        assertEquals(4, vm.uiState.value.cart!!.items.single().quantity)
        // 300 ms is under the 350 ms delay, so no request may have gone out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(0, updates())
        awaitUntil { updates() == 1 && vm.uiState.value.pendingKeys.isEmpty() }
        // Totals are in hundredths of a taka: 4 × ৳20 = ৳80, shown as 8000.
        assertEquals("8000", vm.uiState.value.cart!!.totals.totalItems)

        vm.changeQuantity(key, 0)
        awaitUntil { stub.log.any { it.endsWith("/cart/remove-item") } && vm.uiState.value.pendingKeys.isEmpty() }
        assertEquals(emptyList<Any>(), vm.uiState.value.cart!!.items)
        // The count is still one, so quantity 0 went out as a removal rather than an update.
        assertEquals(1, updates())
    }
}
