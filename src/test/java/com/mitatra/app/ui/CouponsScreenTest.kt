/*
 * Shows the Coupons screen on its own and checks that it lists the stub's public coupons, copies a
 * code to the clipboard, reloads on refresh and calls onBack. The stub is reset at the start of
 * the single test. Loading is confirmed by waiting for a known code, and the refresh is confirmed
 * by counting coupon requests in the stub's log before and after the tap.
 */
package com.mitatra.app.ui

import android.content.ClipboardManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mitatra.app.AppTestSupport
import com.mitatra.app.ui.screens.CouponsScreen
import com.mitatra.app.viewmodel.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Coupons screen lists the stub's public coupons, copies a code and refreshes. */
@RunWith(RobolectricTestRunner::class)
class CouponsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun listsThePublicCouponsAndCopiesACode() {
        // Reset here rather than in a setUp, since this class has only one test.
        val stub = AppTestSupport.stub().apply { reset() }
        var back = false
        rule.setContent { CouponsScreen(onBack = { back = true }) }
        // GIFT20 showing marks the end of the first load.
        awaitUntil { rule.onAllNodesWithText("GIFT20").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("SAVE10").assertExists()
        rule.onNodeWithText("10% off").assertExists()
        // The expired coupon is not public.
        rule.onNodeWithText("OLD25").assertDoesNotExist()

        // The second copy button copies FLAT50, the second coupon in the list.
        rule.onAllNodesWithContentDescription("Copy code")[1].performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // The system clipboard holds what the button copied.
        assertEquals("FLAT50", clipboard.primaryClip?.getItemAt(0)?.text.toString())

        // Refresh (the one unlabelled button) asks the server again.
        val loads = stub.log.count { it.contains("/mitatra/v1/public-coupons") }
        // The only clickable node that is neither Back nor a copy button is the refresh control.
        rule.onNode(hasClickAction() and !hasText("‹ Back") and !hasContentDescription("Copy code")).performClick()
        // Exactly one more coupon request is expected after the tap.
        awaitUntil { stub.log.count { it.contains("/mitatra/v1/public-coupons") } == loads + 1 }
        // The list must show its coupons again after the reload.
        awaitUntil { rule.onAllNodesWithText("GIFT20").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("‹ Back").performClick()
        assertTrue(back)
    }
}
