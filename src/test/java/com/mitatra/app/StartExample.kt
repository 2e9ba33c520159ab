package com.mitatra.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: does the host's part and no more. Starts the stub server in-process, points the app at
 * it, launches MainActivity through the launcher intent (MitatraApplication runs first), waits past
 * the splash, saves target/app-start.png and prints the texts on the screen.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = AppTestSupport.closeApp()

    @Test
    fun start() {
        val stub = AppTestSupport.stub()
        println("Store stub: ${System.getProperty("mitatra.apiBaseUrl")}")
        val scenario = AppTestSupport.launchApp(rule)
        // Gives the first screen time to load the stub's data.
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/app-start.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
        println("Texts on screen:")
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { texts(it) }
            .forEach { println("  $it") }
        println("Requests the stub served: ${stub.log.size}")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
