/*
 * Exercises the checkout screen with real cart, auth and checkout view models against the stub.
 * setUp resets the stub before building the three view models. showCheckout fills the cart through
 * the view model and only then composes the screen, passing lambdas that record the continue and
 * track callbacks. The tests fill the form by label, scrolling first, then check three things:
 * validation messages in the order the screen reports them, the order the stub received, and
 * details prefilled from a password or OTP sign-in.
 */
package com.mitatra.app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.mitatra.app.AppTestSupport
import com.mitatra.app.ui.screens.CheckoutScreen
import com.mitatra.app.util.AppConfig.CheckoutErrors
import com.mitatra.app.util.AppConfig.CheckoutLabels
import com.mitatra.app.util.AppConfig.DeliveryAreaLabels
import com.mitatra.app.util.DeliverySlots
import com.mitatra.app.viewmodel.AuthViewModel
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.CheckoutViewModel
import com.mitatra.app.viewmodel.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Checkout with real view models against the stub: the order, the required details, prefill and OTP sign-in. */
@RunWith(RobolectricTestRunner::class)
class CheckoutScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val stub = AppTestSupport.stub()
    /**
     * A getter, so the activity is read only when setUp runs, after the rule has started it.
     */
    private val app get() = rule.activity.application
    private lateinit var cart: CartViewModel
    private lateinit var auth: AuthViewModel
    private lateinit var checkout: CheckoutViewModel
    /**
     * Set by onContinueShopping.
     */
    private var home = false
    /**
     * Receives the order id passed to onTrackOrder; stays null until the track button is tapped.
     */
    private var tracked: String? = null

    @Before
    fun setUp() {
        // Reset before the view models exist, so their first loads see the cleared stub.
        stub.reset()
        cart = CartViewModel(app)
        auth = AuthViewModel(app)
        checkout = CheckoutViewModel(app)
    }

    /** Tomato (65.00) and onion (120.00), over the minimum, put in through the cart view model. */
    private fun showCheckout() {
        awaitUntil { cart.uiState.value.cart != null }
        // 101 is the tomato and 103 the onion; each add waits for the count to grow, so lines keep
        // this order.
        listOf(101, 103).forEachIndexed { i, id ->
            cart.addToCart(id, 1)
            awaitUntil { cart.uiState.value.cart?.items?.size == i + 1 }
        }
        rule.setContent {
            CheckoutScreen(cart, auth, onBack = {}, onContinueShopping = { home = true }, onTrackOrder = { tracked = it }, checkoutViewModel = checkout)
        }
    }

    /**
     * With substring = true, the text may sit inside a longer label.
     */
    private fun waitForText(text: String, substring: Boolean = false) = awaitUntil {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls the field into view first, since the form is longer than the window and an
     * off-screen field cannot take input.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)

    /**
     * Typing part of an area name brings up suggestions; the full name is then waited for and
     * tapped.
     */
    private fun pickArea(typed: String, area: String) {
        type(DeliveryAreaLabels.CHECKOUT_LABEL, typed)
        waitForText(area)
        rule.onNodeWithText(area).performClick()
    }

    private fun placeOrder() = rule.onNodeWithText(CheckoutLabels.PLACE_ORDER_BUTTON).performScrollTo().performClick()

    @Test
    fun placesTheOrderWithTheSlotAndAreaAndEmptiesTheCart() {
        showCheckout()
        type(CheckoutLabels.FULL_NAME, "Rahim Uddin")
        type(CheckoutLabels.PHONE_LABEL, "01712345678")
        type(CheckoutLabels.ADDRESS, "House 1, Road 2")
        pickArea("Tong", "Tongi")
        // Takes the last slot the list currently offers; its label is checked later in the order's
        // note.
        val slot = DeliverySlots.availableSlots().last()
        rule.onNodeWithText(slot.label).performScrollTo().performClick()
        // The shipping quote arrives before the order: 185.00 + 40.00.
        waitForText("৳225.00")
        placeOrder()

        waitForText(CheckoutLabels.THANK_YOU_TITLE)
        // single() fails the test unless exactly one order reached the stub.
        val order = stub.orders.single()
        // The order number sits inside a longer text, so a substring match is used.
        rule.onNodeWithText("#${order.id}", substring = true).assertExists()
        assertEquals(listOf("Tomato (1 kg)" to 1, "Deshi Onion (1 kg)" to 1), order.lines.map { it.name to it.quantity })
        // The slot and the area reach the store through the customer note, not as separate fields.
        assertTrue(order.customerNote.contains(slot.label) && order.customerNote.contains("Delivery area: Tongi"))

        rule.onNodeWithText(CheckoutLabels.TRACK_ORDER_BUTTON).performClick()
        assertEquals(order.id.toString(), tracked)
        rule.onNodeWithText(CheckoutLabels.CONTINUE_SHOPPING_BUTTON).performClick()
        assertTrue(home)
        // Placing the order empties the cart, which the view model picks up asynchronously.
        awaitUntil { cart.uiState.value.cart?.items?.isEmpty() == true }
    }

    @Test
    fun missingAreaDetailsAndSlotEachShowTheirMessage() {
        showCheckout()
        // With nothing filled in, the area check is the one reported.
        placeOrder()
        waitForText(DeliveryAreaLabels.CHECKOUT_REQUIRED)
        pickArea("Joy", "Joydebpur")
        placeOrder()
        // With the area set, the missing name, phone and address give the next message.
        waitForText(CheckoutErrors.MISSING_DETAILS)
        type(CheckoutLabels.FULL_NAME, "Rahim Uddin")
        // A four-digit phone shows the invalid message while it is typed.
        type(CheckoutLabels.PHONE_LABEL, "0171")
        waitForText(CheckoutLabels.PHONE_INVALID)
        // This text is appended to the earlier "0171", giving the full 01712345678.
        type(CheckoutLabels.PHONE_LABEL, "2345678")
        type(CheckoutLabels.ADDRESS, "House 1, Road 2")
        // A slot that is no longer on offer counts as none chosen.
        rule.runOnIdle { checkout.selectSlot("gone") }
        placeOrder()
        waitForText(CheckoutErrors.MISSING_DELIVERY_TIME)
        // None of the refused submits reached the stub.
        assertTrue(stub.orders.isEmpty())
    }

    @Test
    fun aSignedInCustomersDetailsComePrefilled() {
        // Signs in with a password through the view model before the screen is composed, so
        // checkout opens already signed in.
        auth.updateContact("01700000000")
        auth.updatePassword("demo1234")
        auth.submitPasswordLogin()
        awaitUntil { auth.uiState.value.isLoggedIn }
        showCheckout()
        waitForText(CheckoutLabels.ACCOUNT_CONNECTED)
        // The name, phone and address come from the demo account the stub serves.
        waitForText("Demo Customer")
        waitForText("01700000000")
        waitForText("House 12, Road 3, Joydebpur")
    }

    @Test
    fun aCustomerSignsInWithAnOtpInsideCheckout() {
        showCheckout()
        rule.onNodeWithText(CheckoutLabels.LOGIN).performClick()
        type(CheckoutLabels.PHONE, "01700000000")
        rule.onNodeWithText(CheckoutLabels.SEND_OTP).performClick()
        waitForText(CheckoutLabels.VERIFY_PHONE)
        // Reads the code the stub issued for this phone; !! fails the test if no code was sent.
        type(CheckoutLabels.OTP, stub.lastOtp("01700000000")!!)
        rule.onNodeWithText(CheckoutLabels.VERIFY_LOGIN).performClick()
        waitForText(CheckoutLabels.ACCOUNT_CONNECTED)
        waitForText("House 12, Road 3, Joydebpur")
    }
}
