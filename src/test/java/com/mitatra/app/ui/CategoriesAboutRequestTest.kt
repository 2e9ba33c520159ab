/*
 * Launches the whole app against the stub and checks the categories grid, the About us page with
 * its two policy pages and WhatsApp link, and the product request form. Each test resets the stub
 * first and closes the app afterwards through AppTestSupport. Navigation uses text taps on the
 * running app. Results are checked on screen, in the intent Robolectric records, or in the stub's
 * request log.
 */
package com.mitatra.app.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.mitatra.app.AppTestSupport
import com.mitatra.app.util.AboutUsContent
import com.mitatra.app.util.AppConfig
import com.mitatra.app.util.AppConfig.ProductRequestLabels
import com.mitatra.app.util.PrivacyPolicyContent
import com.mitatra.app.util.RefundPolicyContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** All categories, About us with its policies, and the product request, against the stub. */
@RunWith(RobolectricTestRunner::class)
class CategoriesAboutRequestTest {
    /**
     * An empty rule, because AppTestSupport.launchApp starts the activity rather than the rule.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val stub = AppTestSupport.stub()


    @Before
    fun setUp() = stub.reset()

    /** Closes what a test opened, so no late state write outlives it and stalls the next test. */
    @After
    fun tearDown() = AppTestSupport.closeApp()

    private fun launch() = AppTestSupport.launchApp(rule)

    /** About us is on the signed-in account menu. */
    private fun openAboutUs() = signInDemo().let {
        launch().also {
            rule.tap("Account")
            rule.tap("About Us")
            // Waiting for the short description confirms the page has loaded before the caller
            // taps anything.
            rule.waitText(AboutUsContent.SHORT_DESCRIPTION)
        }
    }

    private fun openProductRequest(phone: String, products: String) {
        launch()
        // The request screen is opened through an element found by content description, not by
        // visible text.
        rule.onNodeWithContentDescription(ProductRequestLabels.TITLE).performClick()
        rule.type(ProductRequestLabels.PHONE_PLACEHOLDER, phone)
        rule.type(ProductRequestLabels.PRODUCT_PLACEHOLDER, products)
        rule.tap(ProductRequestLabels.SEND_BUTTON)
    }

    @Test
    fun theGridShowsTheStubsCategoriesAndOneOpensItsList() {
        launch()
        // Scrolls home to the Categories section and taps the "See all" on its line.
        rule.seeAll("Categories")
        rule.waitText("Baby Care")
        rule.tap("Fruits")
        rule.waitText("Sagor Banana (12 pcs)")
        // The pattern requires category=3 as a whole query parameter, so a request for category=30
        // or 13 would not match.
        assertTrue(stub.log.any { Regex("[?&]category=3(&|$)").containsMatchIn(it) })
    }

    @Test
    fun aboutUsShowsTheDescriptionAndOpensTheWhatsAppChat() {
        openAboutUs()
        rule.tap("WhatsApp")
        // Robolectric records the started activity instead of launching it, so its intent can be
        // inspected.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link must start with wa.me followed by the configured number.
        assertTrue(intent.dataString!!.startsWith("https://wa.me/${AppConfig.WHATSAPP_NUMBER}"))
    }

    @Test
    fun privacyAndRefundShowTheirTexts() {
        val scenario = openAboutUs()
        rule.tap("Privacy Policy")
        // Waits for the first non-blank line of the privacy text, trimmed of surrounding spaces.
        rule.waitText(PrivacyPolicyContent.CONTENT.lines().first { it.isNotBlank() }.trim())
        // Back returns to About us, so the refund item can be tapped next.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.tap("Refund Policy")
        // The first heading, for the title line is the top bar's too.
        rule.waitText(RefundPolicyContent.CONTENT.lines().first { it.startsWith("1. ") })
    }

    @Test
    fun aProductRequestReachesTheStubAndShowsTheSuccessDialog() {
        openProductRequest("01711111111", "Salt, Sugar")
        rule.waitText(ProductRequestLabels.SUCCESS_MESSAGE)
        // The stub logs the request with the phone and product list exactly as typed.
        assertTrue(stub.log.contains("product-request phone=01711111111 products=Salt, Sugar"))
    }

    @Test
    fun aRequestTheStubRefusesShowsTheErrorMessage() {
        // A blank product list is sent; the stub refuses it and the screen shows the error
        // message.
        openProductRequest("01711111111", " ")
        rule.waitText(ProductRequestLabels.ERROR_MESSAGE)
    }
}
