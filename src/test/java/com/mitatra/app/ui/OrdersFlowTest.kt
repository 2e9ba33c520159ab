/*
 * Checks the orders list, its tabs and order tracking, using orders placed through the real
 * checkout against the stub. twoOrders signs in and places two orders, each with its own cart and
 * CheckoutViewModel. It then marks the older order completed directly in the stub, so the tabs
 * have something to filter. Other tests place a guest order through the UI and track it, look up
 * an unknown order, trigger the notification click handler, and check the OrderTab mapping.
 */
package com.mitatra.app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.mitatra.app.AppTestSupport
import com.mitatra.app.OneSignalManager
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.ui.navigation.Screen
import com.mitatra.app.ui.screens.OrderTab
import com.mitatra.app.ui.screens.TrackOrderScreen
import com.mitatra.app.util.AppConfig.CheckoutLabels
import com.mitatra.app.util.AppConfig.DeliveryAreaLabels
import com.mitatra.app.util.DeliverySlots
import com.mitatra.app.viewmodel.CheckoutFormState
import com.mitatra.app.viewmodel.CheckoutViewModel
import com.mitatra.app.viewmodel.awaitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Orders and order tracking against the stub, with orders placed through the real checkout. */
@RunWith(RobolectricTestRunner::class)
class OrdersFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val stub = AppTestSupport.stub()
    /**
     * The Application from Robolectric, used to build the repository and view models outside any
     * activity.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = stub.reset()

    @After
    fun tearDown() = AppTestSupport.closeApp()

    /** Signs in and places two orders through checkout; the older one is then marked completed. */
    private fun twoOrders() {
        signInDemo()
        repeat(2) {
            // The cast fails the test if adding to the cart does not succeed.
            val cart = runBlocking { (StoreRepository(app).addToCart(101, 1) as ApiResult.Success).data }
            val checkout = CheckoutViewModel(app)
            // The form is filled with the demo account's name and phone and a fixed address.
            checkout.updateForm { CheckoutFormState(DEMO_NAME, DEMO_PHONE, "House 12, Road 3") }
            checkout.submitOrder(cart)
            // Waits for either outcome, so a failed submit ends the wait instead of timing out;
            // the next assertion then requires that there was no error.
            awaitUntil(60_000) { checkout.uiState.value.order != null || checkout.uiState.value.error != null }
            assertEquals(null, checkout.uiState.value.error)
        }
        // first() is the older order, #1001, which the tests then expect under the completed tab.
        stub.orders.first().status = "completed"
    }

    /** Opens the app and the account tab's orders, as a customer does. */
    private fun openOrders() {
        AppTestSupport.launchApp(rule)
        rule.tap("Account")
        rule.tap("My Orders")
    }

    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    @Test
    fun ordersListBothTabsFilterAndTrackShowsLinesAndEvents() {
        twoOrders()
        openOrders()
        // Both orders show on the default tab.
        rule.waitText("Order #1002")
        assertEquals(1, count("Order #1001"))
        rule.tap(OrderTab.COMPLETED.label)
        // The completed tab must hide #1002, which stays uncompleted.
        rule.waitUntil(60_000) { count("Order #1002") == 0 }
        assertEquals(1, count("Order #1001"))
        // Tracks the only order still listed, #1001.
        rule.tap("Track")
        // A completed order shows the Delivered event along with its line.
        rule.waitText("Delivered")
        rule.waitText("Tomato (1 kg) × 1")
    }

    @Test
    fun aGuestsTrackAfterCheckoutLooksUpWithTheCheckoutPhone() {
        // The cart is filled through the repository before launch, so the app opens with two
        // items.
        runBlocking { listOf(101, 103).forEach { StoreRepository(app).addToCart(it, 1) } }
        AppTestSupport.launchApp(rule)
        rule.waitUntil(60_000) { rule.onAllNodesWithContentDescription("Cart").fetchSemanticsNodes().isNotEmpty() }
        // The first node with the Cart description is tapped.
        rule.onAllNodesWithContentDescription("Cart")[0].performClick()
        rule.tap("Go to Checkout →")
        rule.type(CheckoutLabels.FULL_NAME, "Rahim Uddin")
        rule.type(CheckoutLabels.PHONE_LABEL, "01712345678")
        rule.type(CheckoutLabels.ADDRESS, "House 1, Road 2")
        rule.type(DeliveryAreaLabels.CHECKOUT_LABEL, "Tong")
        rule.tap("Tongi")
        rule.tap(DeliverySlots.availableSlots().last().label)
        // Waits for the shipping quote total before placing the order.
        rule.waitText("৳225.00")
        rule.tap(CheckoutLabels.PLACE_ORDER_BUTTON)
        // A guest tracks from the thank-you screen, and the lookup uses the phone given at
        // checkout.
        rule.tap(CheckoutLabels.TRACK_ORDER_BUTTON)
        rule.waitText("Tomato (1 kg) × 1")
    }

    @Test
    fun anUnknownOrderIdShowsNotFound() {
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { TrackOrderScreen(initialOrderId = "", defaultPhone = DEMO_PHONE, onBack = {}) } }
            rule.type("Order number", "9999")
            rule.tap("Track")
            rule.waitText("No order was found")
        }
    }

    @Test
    fun anOrderNotificationOpensItsStatusTab() {
        twoOrders()
        AppTestSupport.launchApp(rule)
        // The handler MainActivity gave OneSignal for order_status taps, called as a tap calls it.
        val field = OneSignalManager::class.java.getDeclaredField("orderNotificationClickHandler").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(OneSignalManager) as (String) -> Unit)("completed")
        rule.waitText("Order #1001")
        rule.onNodeWithText(OrderTab.COMPLETED.label).assertIsSelected()
        assertEquals(0, count("Order #1002"))
    }

    @Test
    fun tabsMapToAndFromTheRouteAndStatus() {
        // Every tab maps to its status and back again.
        OrderTab.entries.forEach { assertEquals(it, OrderTab.fromStatus(it.status)) }
        assertEquals("orders?tab=on-hold", Screen.Orders.createRoute(OrderTab.ON_HOLD.status))
        // "all" and any unknown status both fall back to the All tab.
        assertEquals(OrderTab.ALL, OrderTab.fromStatus("all"))
        assertEquals(OrderTab.ALL, OrderTab.fromStatus("no-such-status"))
    }
}
