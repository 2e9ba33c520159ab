/*
 * Fills a cart with tomato and onion and a complete checkout form, then tests two
 * CheckoutViewModel refusals. The first is a slot outside the offered list, and the second is a
 * cart the server can no longer ship. tick advances the main looper by one second, which lets the
 * view model re-check the chosen slot.
 */
package com.mitatra.app.viewmodel

import android.os.Looper
import com.mitatra.app.AppTestSupport
import com.mitatra.app.util.AppConfig.CheckoutErrors
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** CheckoutViewModel's branches against the stub: a slot no longer on offer and no delivery method. */
@RunWith(RobolectricTestRunner::class)
class CheckoutBranchesTest {
    private val stub = AppTestSupport.stub()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var cart: CartViewModel
    private lateinit var vm: CheckoutViewModel

    @Before
    fun setUp() {
        stub.reset()
        cart = CartViewModel(app)
        awaitUntil { cart.uiState.value.cart != null }
        // Tomato and onion, ৳185.
        listOf(101, 103).forEachIndexed { i, id ->
            cart.addToCart(id, 1)
            // Waits for each add to land before the next one, so the item count rises one at a
            // time.
            awaitUntil { cart.uiState.value.cart?.items?.size == i + 1 }
        }
        vm = CheckoutViewModel(app)
        // The form is complete, so only the slot or the shipping can cause the refusals below.
        vm.updateForm { CheckoutFormState(fullName = "Rahim Uddin", phone = "01811111111", address = "House 1, Tongi") }
    }

    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun aSlotNoLongerOnOfferIsRefusedAndTheNextTickMovesTheChoiceToTheFirstOpenSlot() {
        val offered = vm.uiState.value.slots
        // Tomorrow's slots are offered only once all of today's are past their cut-off.
        val closed = if (offered.first().isTomorrow) "today_0" else "tomorrow_0"
        vm.selectSlot(closed)
        vm.submitOrder(cart.uiState.value.cart)
        // The closed choice gives MISSING_DELIVERY_TIME at once, with no wait.
        assertEquals(CheckoutErrors.MISSING_DELIVERY_TIME, vm.uiState.value.error)
        vm.selectSlot(offered.last().id)
        tick()
        // A choice that is still offered survives the tick.
        assertEquals(offered.last().id, vm.uiState.value.selectedSlotId)
        vm.selectSlot(closed)
        tick()
        // A closed choice is replaced by the first offered slot.
        assertEquals(offered.first().id, vm.uiState.value.selectedSlotId)
    }

    @Test
    fun aCartTheServerNoLongerShipsHasNoDeliveryMethod() {
        // Captured before emptying, so the submitted cart still lists both items and passes the
        // local checks, while the server's cart is empty.
        val seen = cart.uiState.value.cart!!
        // The server's cart is emptied meanwhile, so it offers no shipping rate.
        seen.items.forEach { cart.removeItem(it.key) }
        awaitUntil { cart.uiState.value.cart!!.items.isEmpty() }
        vm.submitOrder(seen)
        awaitUntil { !vm.uiState.value.isSubmitting && vm.uiState.value.error != null }
        assertEquals(CheckoutErrors.NO_DELIVERY_METHOD, vm.uiState.value.error)
        // The refusal comes before any checkout request is sent.
        assertTrue(stub.log.none { "/checkout" in it })
    }
}
