/*
 * Places orders through CheckoutViewModel and checks what the stub recorded: billing name,
 * address, delivery slot fields and note. The fallback tests mark routes as missing and check that
 * the order is still placed through the order route, by /wp-json or by ?rest_route=. A cart under
 * the minimum is refused before any request.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Cart
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.AppTestSupport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckoutViewModelTest {
    private val stub = AppTestSupport.stub()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var vm: CheckoutViewModel

    @Before
    fun setUp() {
        stub.reset()
        vm = CheckoutViewModel(app)
        // The three-word name tests how the name is split into first and last name.
        vm.updateForm { CheckoutFormState(fullName = "Rahim Uddin Khan", phone = "01811111111", address = "House 1, Tongi") }
    }

    /**
     * Adds one unit straight through StoreRepository rather than CartViewModel and returns the
     * server's cart; the cast fails the test if the add is not a success.
     */
    private fun cartWith(productId: Int): Cart =
        (runBlocking { StoreRepository(app).addToCart(productId, 1) } as ApiResult.Success).data

    @Test
    fun submitOrderSendsSlotAndAddressAndPlacesTheOrder() {
        // Soybean Oil, ৳355.
        vm.submitOrder(cartWith(113))
        // Waits for either outcome, so a failure shows up as a non-null error rather than a
        // timeout.
        awaitUntil { vm.uiState.value.order != null || vm.uiState.value.error != null }
        assertEquals(null, vm.uiState.value.error)
        val order = stub.orders.single()
        assertEquals(order.id, vm.uiState.value.order!!.orderId)
        // The name is split at the first space: Rahim Uddin Khan gives Rahim and Uddin Khan.
        assertEquals("Rahim", order.billing["first_name"])
        assertEquals("Uddin Khan", order.billing["last_name"])
        assertEquals("House 1, Tongi", order.shipping["address_1"])
        val slot = vm.uiState.value.slots.first { it.id == vm.uiState.value.selectedSlotId }
        assertEquals(slot.label, order.extensions["mitatra/delivery_slot"])
        // A timeslot is also sent under iconic-wds, and its value starts with slot-.
        assertTrue((order.extensions["iconic-wds"] as Map<*, *>)["timeslot"].toString().startsWith("slot-"))
        assertTrue(order.deliverySlot.isNotBlank())
        assertTrue(order.customerNote.startsWith("Delivery time: ${slot.label}"))
    }

    @Test
    fun aMissingCheckoutRouteFallsBackToTheOrderRoute() {
        stub.missingRoutes += listOf("POST /wp-json/wc/store/v1/checkout", "POST /index.php")
        vm.submitOrder(cartWith(113))
        awaitUntil { vm.uiState.value.order != null || vm.uiState.value.error != null }
        assertEquals(null, vm.uiState.value.error)
        val order = stub.orders.single()
        // The attempt through index.php?rest_route= is logged even though that route is missing.
        assertTrue(stub.log.any { it.startsWith("POST /index.php?rest_route=") })
        // The order was placed through the order route, using the stub's order id.
        assertTrue(stub.log.any { it.startsWith("POST /wp-json/wc/store/v1/checkout/${order.id}") })
    }

    @Test
    fun whenOnlyTheOrderRestRouteAnswersTheOrderIsPlacedThroughIt() {
        // Both forms of POST checkout are missing, and so is /wp-json/…/checkout/1001 (the stub's first order id).
        stub.missingRoutes += listOf("POST /wc/store/v1/checkout", "POST /wp-json/wc/store/v1/checkout/1001")
        vm.submitOrder(cartWith(113))
        awaitUntil { vm.uiState.value.order != null || vm.uiState.value.error != null }
        assertEquals(null, vm.uiState.value.error)
        assertEquals(1001, stub.orders.single().id)
        assertTrue(stub.log.any { it.startsWith("POST /index.php?rest_route=/wc/store/v1/checkout/1001") })
    }

    @Test
    fun orderBelowTheMinimumIsRefusedLocally() {
        // Classic Potato Chips, ৳20: ৳40 short of the ৳60 minimum.
        vm.submitOrder(cartWith(115))
        // Set synchronously: the cart is ৳60 − ৳20 = ৳40 short, and no update-customer request is
        // made.
        assertEquals("Minimum order is ৳60. add ৳40 more to checkout.", vm.uiState.value.error)
        assertTrue(stub.log.none { "update-customer" in it })
    }
}
