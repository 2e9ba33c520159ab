/*
 * Drives the product list and search screens under Robolectric against the shared stub. The tests
 * check what is drawn and which requests reach the stub's log. Each test resets the stub and the
 * product memory cache and builds a fresh CartViewModel. It then opens one screen through showList
 * or showSearch, each with its own view model. showList blocks until the first product page has
 * arrived, so later assertions read a loaded uiState. The search tests instead wait on
 * SearchViewModel state after typing.
 */
package com.mitatra.app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.ui.components.VariationPickerDialog
import com.mitatra.app.ui.screens.AllProductsScreen
import com.mitatra.app.ui.screens.SearchScreen
import com.mitatra.app.util.AppConfig.DeliveryAreaLabels
import com.mitatra.app.util.DeliveryAreaStore
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.ProductViewModel
import com.mitatra.app.viewmodel.SearchViewModel
import com.mitatra.app.viewmodel.awaitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AllProductsScreen, SearchScreen and the product card's cart buttons against the stub. */
@RunWith(RobolectricTestRunner::class)
class ProductListsTest {
    /**
     * Hosts each test's content in a ComponentActivity, and that activity's application is passed
     * to every view model built here.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * setUp resets this stub before each test, so requests from earlier tests cannot satisfy the
     * stub.log checks.
     */
    private val stub = AppTestSupport.stub()
    private val catalog = stub.catalog
    private lateinit var cart: CartViewModel
    private lateinit var list: ProductViewModel
    private lateinit var search: SearchViewModel

    @Before
    fun setUp() {
        stub.reset()
        // Cleared so that products cached by an earlier test cannot fill the screen without the
        // /products request that showList waits for.
        ProductMemoryCache.clear()
        // Built after the rule has started the activity, because it takes that activity's
        // application.
        cart = CartViewModel(rule.activity.application)
    }

    /**
     * The list screen for one entry, as the nav host opens it; waits for the first page. View
     * models are built here, as viewModel()'s factory keeps the first test's Application.
     */
    private fun showList(categoryId: Int? = null, onSale: Boolean = false, query: String? = null) {
        list = ProductViewModel(rule.activity.application)
        rule.setContent {
            AllProductsScreen(
                cart, initialQuery = query, initialCategoryId = categoryId, initialOnSale = onSale,
                onProductClick = {}, onCartClick = {}, onRequestClick = {}, onMenuClick = {}, bottomNav = {},
                viewModel = list
            )
        }
        // Both conditions are needed: the log shows that this test's request went out, and the
        // state shows that its page arrived and finished loading.
        awaitUntil { stub.log.any { "/products?" in it } && list.uiState.value.run { !isLoading && products.isNotEmpty() } }
    }

    private fun showSearch() {
        search = SearchViewModel(rule.activity.application)
        rule.setContent { SearchScreen(cartViewModel = cart, onProductClick = {}, onCartClick = {}, onViewMore = {}, bottomNav = {}, viewModel = search) }
    }

    /**
     * Returns a set, so the comparisons ignore order and repeated ids.
     */
    private fun ids() = list.uiState.value.products.map { it.id }.toSet()
    /**
     * For a variable product the line's id is the chosen variation's id, as 202 shows below; a
     * null cart counts as empty.
     */
    private fun cartIds() = cart.uiState.value.cart?.items.orEmpty().map { it.id }.toSet()

    @Test
    fun aCategoryListsOnlyItsProducts() {
        showList(categoryId = 1)
        rule.waitText(list.uiState.value.products.first().name)
        // The expected set comes from the catalog's own category test, so the test fails on any
        // extra product and on any missing one.
        assertEquals(catalog.products.filter { catalog.inCategory(it, 1) }.map { it.id }.toSet(), ids())
        // The regex matches category=1 only as a whole parameter: ?category=1 and &category=1&
        // pass, but category=12 does not.
        assertTrue(stub.log.any { Regex("[?&]category=1(&|$)").containsMatchIn(it) })
    }

    @Test
    fun scrollingLoadsTheNextPageAndStopsAfterTheLast() {
        showList()
        // The first page holds 20 products.
        assertEquals(20, ids().size)
        // Grid index 0 is the section header, so index 20 is the last product of page 1.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(20)
        // Reaching the end of page 1 fetches the next page, after which every catalog product is
        // listed.
        awaitUntil { ids().size == catalog.products.size }
        // Index catalog.products.size is the last product, again because the header sits at index
        // 0.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(catalog.products.size)
        awaitUntil { !list.uiState.value.isLoadingMore }
        // The whole catalog fits in two pages, so the list must stop asking for more: hasMore is
        // false and no page=3 request is ever made.
        assertFalse(list.uiState.value.hasMore)
        assertFalse(stub.log.any { Regex("[?&]page=3(&|$)").containsMatchIn(it) })
    }

    @Test
    fun onSaleShowsOnlySaleItems() {
        showList(onSale = true)
        // A product counts as on sale if it or any of its variations has a sale price.
        val onSale = catalog.products.filter { p -> p.sale != null || p.vars.orEmpty().any { it.sale != null } }
        assertEquals(onSale.map { it.id }.toSet(), ids())
        assertTrue(stub.log.any { "on_sale=true" in it })
    }

    @Test
    fun theHeaderPicksADeliveryArea() {
        showList(categoryId = 3)
        // Opens the area picker from the screen header by its select label.
        rule.tap(DeliveryAreaLabels.SELECT_AREA)
        rule.tap("Tongi")
        // The choice is stored in DeliveryAreaStore and is also shown on screen.
        assertEquals("Tongi", DeliveryAreaStore.selected(rule.activity))
        rule.onNodeWithText("Tongi").assertExists()
    }

    @Test
    fun typingAQueryShowsMatchesAndClearingEmptiesThem() {
        showSearch()
        // hasSetTextAction finds the search field.
        rule.onNode(hasSetTextAction()).performTextInput("rice")
        awaitUntil { search.uiState.value.results.isNotEmpty() }
        listOf("Miniket Rice", "Chinigura Rice (1 kg)", "Basmati Rice (1 kg)").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithContentDescription("Clear search").performClick()
        // Clearing hides the results section and also empties the results held in state.
        rule.onNodeWithText("Search Results").assertDoesNotExist()
        assertTrue(search.uiState.value.results.isEmpty())
    }

    @Test
    fun aShortQueryOrOneWithNoMatchShowsTheEmptyState() {
        showSearch()
        // One letter is under the minimum length, so a hint shows instead of results.
        rule.onNode(hasSetTextAction()).performTextInput("r")
        rule.onNodeWithText("আরও একটু লিখুন — অন্তত ২টি অক্ষর দিন").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("zzqx")
        // Waits for both the zzqx request and the end of searching, so the no-results message is
        // checked only after the stub has answered.
        awaitUntil { stub.log.any { "search=zzqx" in it } && !search.uiState.value.isSearching }
        rule.onNodeWithText("No products found for “zzqx”").assertExists()
    }

    @Test
    fun aSimpleAndAVariableProductGoToTheCartWithTheChosenVariation() {
        // "potato" finds Classic Potato Chips (simple) and Potato (by weight).
        showList(query = "potato")
        // The simple product adds straight from its card, and the cart then holds id 115.
        rule.tap("ADD TO CART")
        awaitUntil { cartIds() == setOf(115) }
        // The variable product's card button opens the variation picker instead of adding.
        rule.tap("CHOOSE VARIATION")
        rule.tap("2 kg")
        rule.tap("Add to cart")
        // The cart now holds 115 and 202, the id of the 2 kg variation.
        awaitUntil { cartIds() == setOf(115, 202) }
    }

    @Test
    fun anIncompleteOrOutOfStockChoiceIsNotAdded() {
        showList(query = "detergent")
        rule.tap("CHOOSE VARIATION")
        rule.tap("1 kg")
        // With only a weight chosen the choice is incomplete, so Add to cart stays disabled.
        rule.onNodeWithText("Add to cart").assertIsNotEnabled()
        // 1 kg Rose is out of stock: the stub refuses it and the picker stays open.
        rule.tap("Rose")
        rule.onNodeWithText("Add to cart").assertIsEnabled().performClick()
        // After the refusal an error is set, the cart stays empty and the dialog is still open.
        awaitUntil { cart.uiState.value.error != null }
        assertTrue(cartIds().isEmpty())
        rule.onNodeWithText("Choose options").assertExists()
    }

    @Test
    fun anOutOfStockProductCannotBeAdded() {
        showList(query = "apple")
        // The card button of an out-of-stock product is disabled.
        rule.onNodeWithText("OUT OF STOCK").assertIsNotEnabled()
    }

    @Test
    fun fiveMatchesListFourAndOfferTheRest() {
        showSearch()
        rule.onNode(hasSetTextAction()).performTextInput("fre")
        // Waits for exactly five results with searching finished, so the view-all link is checked
        // against settled state.
        awaitUntil { search.uiState.value.results.size == 5 && !search.uiState.value.isSearching }
        rule.onNodeWithText("সব ফলাফল দেখুন").assertExists()
    }

    @Test
    fun pickingAPricedOptionWhileAnotherPriceLoadsEnablesAdding() {
        // Himsagar Mango lists its variations unpriced; here 2 kg carries its price and 1 kg is fetched.
        val mango = (runBlocking { StoreRepository(rule.activity).getProduct(107) } as ApiResult.Success).data
        // Only variation 205 is given a price; every other variation stays as served.
        val product = mango.copy(variations = mango.variations.map { if (it.id == 205) it.copy(price = "32000") else it })
        // Shows the dialog on its own, with no list screen and no-op callbacks.
        rule.setContent { VariationPickerDialog(product, onDismiss = {}, onConfirm = {}) }
        // Holding the stub keeps the 1 kg price request waiting while 2 kg is picked.
        synchronized(stub) {
            rule.tap("1 kg")
            rule.tap("2 kg")
            // The button is enabled while the 1 kg request is still held, so the priced 2 kg
            // choice is enough to enable adding.
            rule.onNodeWithText("Add to cart").assertIsEnabled()
        }
    }
}
