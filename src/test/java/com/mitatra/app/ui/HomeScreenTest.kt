/*
 * Tests the home screen of the running app against the stub's catalog: its sections, the quick
 * categories, the "See all" links, paging, adding to the cart and recently viewed. It also
 * declares two ComposeTestRule extensions that other tests use. home() picks the scrolling list,
 * and seeAll() scrolls to a section and clicks that section's link. The last two tests stand apart
 * from the app: one composes HomeProductSection directly, and one feeds FilteredFlow a fixed flow.
 */
package com.mitatra.app.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import com.mitatra.app.AppTestSupport
import com.mitatra.app.data.local.RecentlyViewedStore
import com.mitatra.app.ui.screens.FilteredFlow
import com.mitatra.app.ui.screens.HomeProductSection
import com.mitatra.app.viewmodel.CartViewModel
import kotlin.math.abs
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home list: the first vertical lazy list on screen (the closed drawer's comes after it). */
internal fun ComposeTestRule.home() =
    onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]

/**
 * Scrolls home to a section and taps the "See all" on the title's line (through its click action:
 * the floating cart summary may lie over it).
 */
internal fun ComposeTestRule.seeAll(title: String) {
    // A "See all" link showing means the home sections have rendered.
    waitUntil(15_000) { onAllNodesWithText("See all").fetchSemanticsNodes().isNotEmpty() }
    // Scrolls until the section title is composed, so its position can be read.
    home().performScrollToNode(hasText(title))
    // The title's top edge in root coordinates, used to pick the link on the same line.
    val top = onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top
    val links = onAllNodesWithText("See all")
    // Takes the link whose top is nearest the title's. The click goes through the semantics
    // action, so an overlay on top of the link cannot intercept it.
    links[links.fetchSemanticsNodes().indices.minBy { abs(links[it].fetchSemanticsNode().boundsInRoot.top - top) }]
        .performSemanticsAction(SemanticsActions.OnClick)
}

/** Home's jobs against the stub: sections, quick categories, see all, paging, add to cart, recently viewed. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val stub = AppTestSupport.stub()
    /**
     * The stub's catalog, read to work out which product names each section may show.
     */
    private val catalog = stub.catalog


    @Before
    fun setUp() = stub.reset()

    /** Closes what a test opened, so no late state write outlives it and stalls the next test. */
    @After
    fun tearDown() = AppTestSupport.closeApp()

    private fun launch() = AppTestSupport.launchApp(rule)

    /**
     * Cards are found by content description, which holds the product name.
     */
    private fun shown(name: String) = rule.onAllNodes(hasContentDescription(name)).fetchSemanticsNodes().isNotEmpty()

    /** Scrolls to a section and waits for a card of one of [names]. */
    private fun sectionShows(title: String, names: List<String>) {
        rule.home().performScrollToNode(hasText(title))
        // Passes as soon as any one card from the list shows, so the test does not depend on which
        // products the section picks.
        rule.waitUntil(15_000) { names.any(::shown) }
    }

    /**
     * Drops the log entries from before the mark, so only requests made after it count.
     */
    private fun requestedSince(before: Int, pattern: String) = stub.log.drop(before).any { Regex(pattern).containsMatchIn(it) }

    @Test
    fun homeShowsEachSectionWithTheStubsProducts() {
        launch()
        rule.waitText("Snacks")
        // Daily Needs may show any product in category 1.
        sectionShows("Daily Needs", catalog.products.filter { catalog.inCategory(it, 1) }.map { it.name })
        // On Sale may show a product with its own sale price or with any variation on sale.
        sectionShows("On Sale", catalog.products.filter { p -> p.sale != null || p.vars.orEmpty().any { it.sale != null } }.map { it.name })
        sectionShows("New Products", listOf("Tea Gift Box with Mug"))
        // A "NEW" badge must also show.
        rule.waitText("NEW")
        sectionShows("Products with Gift", catalog.products.filter { catalog.inCategory(it, 17) }.map { it.name })
    }

    @Test
    fun aQuickCategoryOpensItsList() {
        launch()
        rule.tap("Ice Cream")
        rule.waitText("Vanilla Ice Cream (1 L)")
        assertTrue(stub.log.any { "category=10" in it })
    }

    @Test
    fun seeAllOpensTheRightList() {
        val scenario = launch()
        // The log size is marked before each tap, so a request made earlier cannot satisfy the
        // check.
        var before = stub.log.size
        rule.seeAll("On Sale")
        rule.waitUntil(15_000) { requestedSince(before, "on_sale=true") }
        // Back returns to home before the next section's link is used.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        before = stub.log.size
        rule.seeAll("Daily Needs")
        // category=1 must be a whole parameter, so category=10 or 17 would not match.
        rule.waitUntil(15_000) { requestedSince(before, "[?&]category=1(&|$)") }
    }

    @Test
    fun scrollingToTheEndOfJustForYouLoadsPage2() {
        launch()
        val page2 = Regex("[?&]page=2(&|$)")
        rule.waitUntil(30_000) {
            // Swipes on every poll until a request for page 2 with 12 items per page shows up in
            // the log.
            rule.home().performTouchInput { swipeUp() }
            stub.log.any { "per_page=12" in it && page2.containsMatchIn(it) }
        }
    }

    @Test
    fun aCardsAddPutsItInTheCartAndTheSummaryCounts() {
        launch()
        rule.home().performScrollToNode(hasText("Daily Needs"))
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("ADD TO CART") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // Clicked through the semantics action, so an overlay cannot intercept the touch.
        rule.onAllNodes(hasText("ADD TO CART") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        // The floating summary then counts one item.
        rule.waitText("1 ITEMS")
        assertTrue(stub.log.any { it.startsWith("POST /wp-json/wc/store/v1/cart/add-item") })
    }

    @Test
    fun aProductOpenedBeforeShowsInRecentlyViewed() {
        val names = catalog.products.map { it.name }
        val first = launch()
        rule.home().performScrollToNode(hasText("Daily Needs"))
        rule.waitUntil(15_000) { names.any(::shown) }
        val name = names.first(::shown)
        rule.onAllNodes(hasText(name) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        // Waits until the store has saved the visit before the app is closed.
        rule.waitUntil(15_000) { RecentlyViewedStore.get(RuntimeEnvironment.getApplication()).isNotEmpty() }
        // The next start of the app lists it.
        first.close()
        launch()
        sectionShows("Recently Viewed", listOf(name))
    }

    @Test
    fun aSectionShowsWhileLoadingAndIsLeftOutWhenEmpty() {
        val cartViewModel = CartViewModel(RuntimeEnvironment.getApplication())
        var loading by mutableStateOf(true)
        val scenario = ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // HomeProductSection is composed on its own, with an empty list and a loading flag
            // that the test can flip.
            it.setContent { HomeProductSection("On Sale", emptyList(), loading, {}, cartViewModel) }
        }
        // While loading, the section shows its title even though its list is empty.
        rule.onNodeWithText("On Sale").assertExists()
        loading = false
        // Lets the state change recompose before the check.
        rule.waitForIdle()
        // Once loading ends with an empty list, the section is left out completely.
        rule.onNodeWithText("On Sale").assertDoesNotExist()
        scenario.close()
    }

    @Test
    fun thePagerPassesOnlyTheLastThreeItemsOfANonEmptyList() = runBlocking {
        // Each pair is an item position and a list size. 16 of 20 is dropped because it is not in
        // the last three, while 17 and 19 of 20 pass. 0 of 0 is dropped because the list is empty.
        // 0 of 2 passes because in a two-item list every item is among the last three.
        val passed = FilteredFlow(flowOf(16 to 20, 17 to 20, 19 to 20, 0 to 0, 0 to 2)).toList()
        assertEquals(listOf(17 to 20, 19 to 20, 0 to 2), passed)
    }
}
