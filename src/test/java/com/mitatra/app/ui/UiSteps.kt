package com.mitatra.app.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.mitatra.app.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** Steps the account, orders and settings tests share: the stub's demo user and the usual taps. */
internal const val DEMO_PHONE = "01700000000"
internal const val DEMO_PASSWORD = "demo1234"
internal const val DEMO_NAME = "Demo Customer"

/** Signs the demo user in through the real repository and reads the profile, as a sign-in in the app does. */
internal fun signInDemo() = runBlocking {
    val repository = AuthRepository(RuntimeEnvironment.getApplication())
    repository.loginWithPassword("+880", DEMO_PHONE, DEMO_PASSWORD)
    repository.refreshWordPressProfile()
}

internal fun ComposeTestRule.waitText(text: String) = waitUntil(60_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

internal fun ComposeTestRule.type(label: String, text: String) {
    waitUntil(60_000) { onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
}

internal fun ComposeTestRule.tap(text: String) {
    waitUntil(60_000) { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasText(text) and hasClickAction()).run { runCatching { performScrollTo() }; performClick() }
}
