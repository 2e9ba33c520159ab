/*
 * Drives the cart screen under Robolectric with a real CartViewModel that talks to the shared test
 * stub. setUp resets the stub and then builds a fresh view model, so every test starts from the
 * stub's cart. showCartWith adds products through the view model before any UI exists, then
 * composes the screen. The tests act through the UI and poll view-model state or on-screen text
 * with awaitUntil, because cart updates arrive asynchronously.
 */
package com.mitatra.app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mitatra.app.AppTestSupport
import com.mitatra.app.ui.screens.CartScreen
import com.mitatra.app.util.AppConfig.CartLabels
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cart screen with a real CartViewModel against the stub: items, quantities, coupons and the minimum. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CartScreenTest {
    /**
     * The rule's activity supplies the Application the view model is built on, so this has to be
     * an activity rule rather than an empty one.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val stub = AppTestSupport.stub()
    private lateinit var cart: CartViewModel
    /**
     * Set only by the onCheckout callback; the minimum-order test reads it to prove the disabled
     * button never navigated.
     */
    private var checkedOut = false

    @Before
    fun setUp() {
        // The stub is reset before the view model exists, so the cart load the view model starts
        // sees the cleared stub.
        stub.reset()
        cart = CartViewModel(rule.activity.application)
    }

    /** Puts the products in the cart one after another through the view model, then shows the screen. */
    private fun showCartWith(vararg productIds: Int) {
        // Waits for the first cart load, so the adds below do not race the initial fetch.
        awaitUntil { cart.uiState.value.cart != null }
        productIds.forEachIndexed { i, id ->
            cart.addToCart(id, 1)
            // Each add waits for the item count to reach i + 1 before the next one, so items land
            // in argument order; the first test relies on the second line being the onion.
            awaitUntil { cart.uiState.value.cart?.items?.size == i + 1 }
        }
        rule.setContent { CartScreen(cart, onBack = {}, onCheckout = { checkedOut = true }) }
    }

    /**
     * Polls the semantics tree until at least one node shows exactly this text.
     */
    private fun waitForText(text: String) = awaitUntil {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun quantityChangeAndRemovalUpdateTheTotals() {
        showCartWith(101, 103)
        // 185.00 is the tomato's 65.00 plus the onion's 120.00.
        waitForText("৳185.00")
        // The onion goes, then the tomato goes to 2 × 65.00 after the debounce.
        rule.onAllNodesWithContentDescription("বাদ দিন")[1].performClick()
        awaitUntil { cart.uiState.value.cart?.items?.size == 1 }
        // Only one line is left, so this "+" is unique and belongs to the tomato.
        rule.onNodeWithText("+").performClick()
        // Totals are kept as strings in minor units: 2 × 6500 = 13000.
        awaitUntil { cart.uiState.value.cart?.totals?.totalItems == "13000" }
        rule.onNodeWithText("Deshi Onion (1 kg)").assertDoesNotExist()
        // Exactly two nodes must show 130.00 once the only line's quantity is 2.
        assertEquals(2, rule.onAllNodesWithText("৳130.00").fetchSemanticsNodes().size)
    }

    @Test
    fun couponsApplyFromTheListShowErrorsAndCanBeRemoved() {
        showCartWith(101)
        rule.onNodeWithText(CartLabels.COUPON_TITLE).performClick()
        // An empty code cannot be applied.
        rule.onNodeWithText("Apply").assertIsNotEnabled()
        // hasSetTextAction finds the coupon code field; onNode fails if more than one editable
        // node matches.
        rule.onNode(hasSetTextAction()).performTextInput("OLD25")
        rule.onNodeWithText("Apply").performClick()
        // The stub rejects OLD25 as expired, and the sheet stays open with the error.
        waitForText(CartLabels.COUPON_EXPIRED_ERROR)
        // Picking the percent coupon applies it and closes the sheet: the line drops by 10%.
        waitForText("SAVE10")
        rule.onNodeWithText("SAVE10").performClick()
        // Once it is applied, the code shows in lower case.
        waitForText("save10")
        // The sheet's code field is gone, which proves that picking the coupon closed the sheet.
        rule.onNodeWithText("Coupon code").assertDoesNotExist()
        waitForText("৳58.50")
        // 6500 less 10% is 5850 minor units, shown as ৳58.50.
        assertEquals("5850", cart.uiState.value.cart?.totals?.totalPrice)
        // Tapping this label removes the applied coupon; the next wait checks that the coupon list
        // empties.
        rule.onNodeWithText("حذف").performClick()
        awaitUntil { cart.uiState.value.cart?.coupons?.isEmpty() == true }
        waitForText("৳65.00")
    }

    @Test
    fun underTheMinimumCheckoutIsRefusedWithTheMessage() {
        // Product 115 alone is under the ৳60 minimum, and the message asks for ৳40 more, so its
        // line comes to ৳20.
        showCartWith(115)
        waitForText("Minimum order is ৳60 • add ৳40 more to checkout.")
        // The click is still attempted, so the assertion below proves it never reached onCheckout.
        rule.onNodeWithText("Go to Checkout →").assertIsNotEnabled().performClick()
        assertFalse(checkedOut)
    }
}
