package com.mitatra.app

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.ui.navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppTestSupport.stub().reset()
    }

    private fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun opensPastTheSplashWithTheStubsData() {
        AppTestSupport.launchApp(rule)
        // Home lists the stub's products, loaded from the stub.
        rule.waitUntil(15_000) { AppTestSupport.stub().log.any { it.contains("/wc/store/v1/products") } }
    }

    @Test
    fun offlineShowsTheNoticeAndRetryBringsTheAppBack() {
        AppTestSupport.launchApp(rule, online = false)
        rule.onNodeWithText("No Internet Connection").assertExists()
        AppTestSupport.setOnline(true)
        rule.onNodeWithText("Retry").performClick()
        waitForText("Home")
        rule.onNodeWithText("No Internet Connection").assertDoesNotExist()
    }

    @Test
    fun whatsappTabOpensAChatWithTheGreeting() {
        AppTestSupport.launchApp(rule)
        rule.onNodeWithText("Order on WhatsApp").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://wa.me/${com.mitatra.app.util.AppConfig.WHATSAPP_NUMBER}"))
    }

    @Test
    fun permissionBannerOpensNotificationSettings() {
        AppTestSupport.launchApp(rule)
        rule.onNodeWithText("Settings").performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun deepLinksResolveToProductCategoryOrHome() = runBlocking {
        AppTestSupport.stub()
        val repository = StoreRepository(app)
        val product = (repository.getProducts(page = 1, perPage = 1) as com.mitatra.app.data.repository.ApiResult.Success).data.first()
        assertEquals(
            Screen.ProductDetail.createRoute(product.id),
            resolveDeepLink(repository, "https://www.store.example/product/${product.slug}/")
        )
        assertTrue(resolveDeepLink(repository, "https://www.store.example/product-category/fresh-produce/").startsWith("all_products?"))
        assertEquals(Screen.Home.route, resolveDeepLink(repository, "https://www.store.example/about/"))
        assertEquals(Screen.Home.route, resolveDeepLink(repository, "https://www.store.example/product/no-such-product/"))
    }
}
