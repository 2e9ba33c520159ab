/*
 * Starts each test with two Classic Potato Chips in the cart. It checks quantity changes and
 * removal on the server, and how coupon errors map to messages shown to the user.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CartViewModelTest {
    private val stub = AppTestSupport.stub()
    private lateinit var vm: CartViewModel

    @Before
    fun setUp() {
        stub.reset()
        vm = CartViewModel(RuntimeEnvironment.getApplication())
        var added: Boolean? = null
        // Classic Potato Chips, ৳20 each.
        vm.addToCart(115, 2) { added = it }
        // Waits on the callback, which reports whether the add succeeded.
        awaitUntil { added != null }
        assertEquals(true, added)
    }

    @Test
    fun quantityChangeAndRemovalReachTheServer() {
        val key = vm.uiState.value.cart!!.items.single().key
        vm.changeQuantity(key, 3)
        awaitUntil { stub.log.any { it.endsWith("/cart/update-item") } && vm.uiState.value.pendingKeys.isEmpty() }
        // 3 × ৳20 = ৳60, which reads as 6000 in hundredths.
        assertEquals("6000", vm.uiState.value.cart!!.totals.totalItems)
        vm.removeItem(key)
        awaitUntil { vm.uiState.value.cart!!.items.isEmpty() && vm.uiState.value.pendingKeys.isEmpty() }
        assertEquals(null, vm.uiState.value.error)
    }

    @Test
    fun couponErrorsAreMappedToFriendlyMessages() {
        // Applies a code, waits for its callback and returns whatever error is then held in state.
        fun apply(code: String): String? {
            var done: Boolean? = null
            vm.applyCouponCode(code) { done = it }
            awaitUntil { done != null }
            return vm.uiState.value.error
        }
        assertEquals("Sorry, this coupon has expired.", apply("OLD25"))
        // An unknown code gets the same message as a code that is not valid for this order.
        assertEquals("Sorry, this coupon cannot be used for this order.", apply("NOSUCHCODE"))
        // A valid code leaves error null even after the earlier failures, so a success clears the
        // previous error.
        assertEquals(null, apply("SAVE10"))
        assertTrue(vm.uiState.value.cart!!.coupons.isNotEmpty())
        assertEquals("This coupon has already been applied.", apply("SAVE10"))
    }
}
