/*
 * Drives the whole app under Robolectric. Most tests launch MainActivity through AppTestSupport
 * against the shared StoreStub, then wait on semantics nodes or on the stub's request log. setUp
 * rebuilds the process-wide singletons and resets the stub before each test, and tearDown closes
 * the launched activities afterwards, so tests do not share app state. Two tests use reflection to
 * reach private members, pendingDeepLinkUrl and the notification click handler. The last test
 * calls resolveDeepLink directly without launching anything.
 */
package com.mitatra.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.ui.navigation.Screen
import com.mitatra.app.util.AppConfig
import com.mitatra.stub.StoreStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app shell's jobs, each from the start through MainActivity against the stub. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = AppTestSupport.closeApp()

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var stub: StoreStub

    @Before
    fun setUp() {
        // stub() clears the cached singletons before reset(), so this test's Application builds
        // them again against a stub with no earlier state.
        stub = AppTestSupport.stub()
        stub.reset()
    }

    /**
     * Polls for up to 15 seconds for a node whose text matches exactly; if none appears, the test
     * fails with a timeout.
     */
    private fun waitForText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for the app to ask the stub for [part], moving the app's clock on meanwhile. */
    private fun waitForRequest(part: String) {
        // A wall-clock limit, because the Compose clock is moved by hand and cannot bound this
        // loop by itself.
        val deadline = System.currentTimeMillis() + 15_000
        while (stub.log.none { part in it }) {
            check(System.currentTimeMillis() < deadline) { "No request with $part in ${stub.log}" }
            // Moving the main clock lets delayed work in the app run. The short sleep gives real
            // time to the thread that reaches the stub.
            rule.mainClock.advanceTimeBy(200)
            rule.waitForIdle()
            Thread.sleep(50)
        }
    }

    @Test
    fun opensPastTheSplashOnHomeWithTheStubsData() {
        AppTestSupport.launchApp(rule)
        // Home's quick categories come from the stub's catalog.
        waitForText("Snacks")
    }

    @Test
    fun offlineShowsTheNoticeAndRetryBringsTheAppBack() {
        AppTestSupport.launchApp(rule, online = false)
        rule.onNodeWithText("No Internet Connection").assertExists()
        rule.onNodeWithText("Retry").performClick()
        // A Retry while still offline must leave the notice in place.
        rule.onNodeWithText("No Internet Connection").assertExists()
        // The connection comes back without a network callback: only Retry notices it.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm.getNetworkCapabilities(cm.activeNetwork)).apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Changing the capabilities alone does not hide the notice; only the second Retry does.
        rule.onNodeWithText("No Internet Connection").assertExists()
        rule.onNodeWithText("Retry").performClick()
        waitForText("Home")
        rule.onNodeWithText("No Internet Connection").assertDoesNotExist()
    }

    @Test
    fun aDrawerCategoryOpensItsProductList() {
        AppTestSupport.launchApp(rule)
        rule.onNodeWithContentDescription("Menu").performClick()
        // A parent opens to its children; a child opens its list.
        waitForText("Fresh Produce")
        rule.onNodeWithText("Fresh Produce").performClick()
        waitForText("Fruits")
        rule.onNodeWithText("Fruits").performClick()
        // In the stub, Fruits is category 3, the same id the deep-link test below expects.
        waitForRequest("products?category=3&")
    }

    @Test
    fun eachBottomTabOpensItsScreen() {
        AppTestSupport.launchApp(rule)
        // The drawer holds an "All Products" row too: a bar item has its label as text and icon.
        fun tab(label: String) = rule.onNode(hasText(label) and hasContentDescription(label))
        tab("All Products").performClick()
        // Before the tap, the label already appears in the drawer row and on the bar item. A third
        // match means the All Products screen has drawn.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("All Products").fetchSemanticsNodes().size >= 3 }
        tab("Search").performClick()
        // The Search screen is recognised by an editable text field appearing.
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        tab("Account").performClick()
        // While signed out, Account lands on the login title.
        waitForText(AppConfig.AuthLabels.LOGIN_TITLE)
        tab("Home").performClick()
        waitForText("Snacks")
    }

    @Test
    fun whatsappTabOpensAChatWithTheGreeting() {
        AppTestSupport.launchApp(rule)
        rule.onNodeWithText("Order on WhatsApp").performClick()
        // Robolectric records the activity start instead of performing it, so the test can inspect
        // the intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the prefix is checked; the greeting after ?text= is not compared.
        assertTrue(intent.dataString!!.startsWith("https://wa.me/${AppConfig.WHATSAPP_NUMBER}?text="))
    }

    @Test
    fun aDeepLinkInTheLaunchIntentOpensThatProduct() {
        AppTestSupport.launchApp(rule, data = "https://www.store.example/product/chinigura-rice-1-kg/")
        waitForRequest("slug=chinigura-rice-1-kg")
        // Only the product's page has a share action.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Share").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aDeepLinkThatResolvesToHomeLeavesTheOneHome() {
        val scenario = AppTestSupport.launchApp(rule, data = "https://www.store.example/product/no-such-thing/")
        waitForRequest("slug=no-such-thing")
        // MainActivity's private holder returns to null once the link is resolved, and that change
        // is what the test waits for.
        val pending = MainActivity::class.java.getDeclaredField("pendingDeepLinkUrl").apply { isAccessible = true }
        rule.waitUntil(15_000) {
            var resolved = false
            scenario.onActivity { resolved = (pending.get(it) as MutableState<*>).value == null }
            resolved
        }
        rule.waitForIdle()
        // With no second Home on the stack, Back leaves the app.
        var finishing = false
        // Back is pressed on the activity's thread through onActivity. isFinishing being true
        // means Back left the app instead of popping to an earlier Home.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }

    @Test
    fun anOrderNotificationOpensOrdersOnItsStatus() {
        AppTestSupport.launchApp(rule)
        // What OneSignal's click listener does with an order_status push.
        val handler = OneSignalManager::class.java.getDeclaredField("orderNotificationClickHandler")
            .apply { isAccessible = true }.get(OneSignalManager)
        @Suppress("UNCHECKED_CAST")
        rule.runOnUiThread { (handler as (String) -> Unit)("processing") }
        // Signed out, Orders sends the customer to sign in.
        waitForText(AppConfig.AuthLabels.LOGIN_TITLE)
    }

    @Test
    fun thePermissionBannerOpensNotificationSettings() {
        AppTestSupport.launchApp(rule)
        rule.onNodeWithText("Settings").performClick()
        // Robolectric records the started intent, and its action must be the app notification
        // settings action.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun deepLinksResolveToAProductACategoryOrHome() = runBlocking {
        val repository = StoreRepository(app)
        // Uses whatever product the stub lists first, so the test does not depend on a fixed id or
        // slug.
        val product = (repository.getProducts(page = 1, perPage = 1) as ApiResult.Success).data.first()
        assertEquals(
            Screen.ProductDetail.createRoute(product.id),
            resolveDeepLink(repository, "https://www.store.example/product/${product.slug}/")
        )
        assertEquals(
            Screen.AllProducts.createRoute(categoryId = 3, categoryName = "Fruits"),
            resolveDeepLink(repository, "https://www.store.example/product-category/fresh-produce/fruits/")
        )
        // An unknown product slug and a page that is neither a product nor a category both fall
        // back to Home's route.
        assertEquals(Screen.Home.route, resolveDeepLink(repository, "https://www.store.example/product/no-such-thing/"))
        assertEquals(Screen.Home.route, resolveDeepLink(repository, "https://www.store.example/about-us/"))
    }
}
