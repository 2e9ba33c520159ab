/*
 * Tests ProductDetailScreen on its own against the stub, using real cart, detail and auth view
 * models. setUp resets the stub, clears the product memory cache and builds the cart view model.
 * show() builds fresh detail and auth view models and composes the screen around a local product
 * id, then waits until the product and its reviews have loaded. The tests cover variation choice
 * and pricing, adding to the cart, review rules, opening a recommendation and the share intent.
 */
package com.mitatra.app.ui

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.local.RecentlyViewedStore
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.app.ui.screens.ProductDetailScreen
import com.mitatra.app.viewmodel.AuthViewModel
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.ProductDetailViewModel
import com.mitatra.app.viewmodel.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * ProductDetailScreen against the stub: variations, reviews, recommendations and sharing. The
 * window is tall enough to show the whole page, as the page's scroll is animated.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProductDetailScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val stub = AppTestSupport.stub()
    private lateinit var cart: CartViewModel
    private lateinit var detail: ProductDetailViewModel

    @Before
    fun setUp() {
        stub.reset()
        // Cleared, so a product cached by an earlier test is fetched from the reset stub again.
        ProductMemoryCache.clear()
        cart = CartViewModel(rule.activity.application)
    }

    /**
     * The screen as the nav host joins it; a recommendation opens its product in its place. The
     * view models are built here, as viewModel()'s factory keeps the first test's Application.
     */
    private fun show(id: Int) {
        detail = ProductDetailViewModel(rule.activity.application)
        val auth = AuthViewModel(rule.activity.application)
        rule.setContent {
            // Local state stands in for navigation: onSelectProduct swaps the id, and the screen
            // reloads for the new product.
            var productId by remember { mutableIntStateOf(id) }
            ProductDetailScreen(productId, cart, onBack = {}, onGoToCart = {}, onSelectProduct = { productId = it }, viewModel = detail, authViewModel = auth)
        }
        // Both the product and its reviews must have loaded before a test starts tapping.
        awaitUntil { detail.uiState.value.product?.id == id && !detail.uiState.value.isLoadingReviews }
    }

    /**
     * Ids of the cart's lines; for a variable product, the line carries the variation's id.
     */
    private fun cartIds() = cart.uiState.value.cart?.items.orEmpty().map { it.id }.toSet()

    /** A price in the product's own block, not on a recommended card. */
    private fun price(text: String) = rule.onNode(hasText(text) and !hasAnyAncestor(hasScrollToIndexAction()))

    /**
     * The tab label includes the review count, so it is read from state.
     */
    private fun openReviews() = rule.tap("Reviews (${detail.uiState.value.reviews.size})")

    @Test
    fun aChosenVariationShowsItsPriceAndIsAdded() {
        // The mango's variations come without prices, so the chosen one is fetched.
        show(107)
        rule.tap("2 kg")
        // 32000 minor units shows as ৳320.00.
        awaitUntil { detail.uiState.value.selectedVariation?.price == "32000" }
        price("৳320.00").assertExists()
        // A second price, 340.00, must also show in the product's own block.
        price("৳340.00").assertExists()
        rule.tap("Add to cart")
        // The cart holds variation 205, not product 107.
        awaitUntil { cartIds() == setOf(205) }
        // Opening the product recorded it as the only recently viewed item.
        assertEquals(listOf(107), RecentlyViewedStore.get(rule.activity))
    }

    @Test
    fun theVariationMustBeCompleteAndInStock() {
        show(123)
        // With only one attribute chosen, the screen asks for the rest and disables adding.
        rule.tap("1 kg")
        rule.onNodeWithText("Select all options to continue.").assertExists()
        rule.onNodeWithText("Add to cart").assertIsNotEnabled()
        rule.tap("Lemon")
        price("৳155.00").assertExists()
        rule.onNodeWithText("Select all options to continue.").assertDoesNotExist()
        // 1 kg Rose is out of stock: the stub refuses it and the cart stays empty.
        rule.tap("Rose")
        price("৳175.00").assertExists()
        rule.tap("Add to cart")
        // The refused add surfaces as a cart error.
        awaitUntil { cart.uiState.value.error != null }
        assertTrue(cartIds().isEmpty())
    }

    @Test
    fun aSignedInReviewAppearsAfterSubmit() {
        signInDemo()
        show(101)
        openReviews()
        rule.type("Your review", "Sweet and firm.")
        rule.tap("Submit review")
        // Product 101 starts with two reviews in the stub, so a third means the submit went
        // through.
        awaitUntil { detail.uiState.value.reviews.size == 3 }
        rule.waitText("Sweet and firm.")
        rule.onNodeWithText(DEMO_NAME).assertExists()
    }

    @Test
    fun signedOutTheReviewIsRefused() {
        show(101)
        openReviews()
        rule.onNodeWithText("Log in to write a review.").assertExists()
        rule.onNodeWithText("Submit review").assertDoesNotExist()
        // The view model is called directly, because the UI hides the submit button when signed
        // out.
        detail.setReviewText("Nice")
        detail.submitReview(101)
        assertEquals("Please log in to write a review.", detail.uiState.value.reviewError)
        // No request reached the comments endpoint.
        assertFalse(stub.log.any { "/wp/v2/comments" in it })
    }

    @Test
    fun aBlankReviewIsRefusedAndTheRatingIsClamped() {
        signInDemo()
        show(101)
        openReviews()
        // A blank review leaves the submit button disabled.
        rule.onNodeWithText("Submit review").assertIsNotEnabled()
        detail.submitReview(101)
        assertEquals("Please write your review.", detail.uiState.value.reviewError)
        // Ratings are clamped to 1 to 5: 9 becomes 5 and 0 becomes 1.
        detail.setReviewRating(9)
        assertEquals(5, detail.uiState.value.reviewRating)
        detail.setReviewRating(0)
        assertEquals(1, detail.uiState.value.reviewRating)
    }

    @Test
    fun aRecommendationOpensItsProduct() {
        show(101)
        awaitUntil { detail.uiState.value.recommendations.isNotEmpty() }
        val picked = detail.uiState.value.recommendations.first()
        // Scrolls the card into the recommendations row before clicking it.
        rule.onNode(hasText(picked.name) and hasClickAction()).performScrollTo().performClick()
        // The new id recomposes the screen, which loads that product.
        rule.waitUntil(10_000) { detail.uiState.value.product?.id == picked.id }
        // The SKU line shows the picked product's id, which confirms the new product is on screen.
        rule.onNodeWithText("SKU: MT-${picked.id}").assertExists()
    }

    @Test
    fun shareSendsThePermalink() {
        show(101)
        rule.onNodeWithContentDescription("Share").performClick()
        // Robolectric records the chooser intent instead of showing it.
        val chooser = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The shared text ends with the product's permalink.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(detail.uiState.value.product!!.permalink))
    }
}
