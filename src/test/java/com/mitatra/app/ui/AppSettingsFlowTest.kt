/*
 * Checks the app settings screen by drawing the activity window into a bitmap and reading its
 * pixels. The native graphics mode lets view.draw produce real colours. It covers the dark theme
 * switch, a colour scheme's primary colour, and the update card with the stub's release, from
 * download through to the installer intent. It also calls AppUpdateManager directly, first against
 * the stub and then against a local HttpServer whose manifest and APK body the test controls.
 * Those calls show which releases check() refuses and that a short download leaves no cached APK.
 * The update host is swapped through the mitatra.updateBaseUrl system property and set back
 * afterwards.
 */
package com.mitatra.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.mitatra.app.AppTestSupport
import com.mitatra.app.MainActivity
import com.mitatra.app.ui.theme.MitatraColorSchemes
import com.mitatra.app.util.AppUpdateManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** App settings against the stub: theme, colour scheme and the update card; AppUpdateManager's refusals. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSettingsFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val stub = AppTestSupport.stub()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = stub.reset()

    @After
    fun tearDown() = AppTestSupport.closeApp()

    /**
     * Signs in first, launches, dismisses the start-up prompt when an update is offered, and opens
     * App Settings from the Account tab.
     */
    private fun openSettings(updateAvailable: Boolean = false): ActivityScenario<MainActivity> {
        signInDemo()
        val scenario = AppTestSupport.launchApp(rule, updateAvailable = updateAvailable)
        // The start-up update prompt offers the stub's release first.
        if (updateAvailable) rule.tap("Later")
        rule.tap("Account")
        rule.tap("App Settings")
        return scenario
    }

    /** The colour drawn at window position (x, y); negative values count from the far edge. */
    private fun pixel(scenario: ActivityScenario<MainActivity>, x: Int, y: Int): Int {
        // Assigned inside onActivity, which has run the block by the time it returns.
        var color = 0
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // On a view 1080 pixels wide, x = -3 reads column 1077.
            color = bitmap.getPixel(if (x < 0) view.width + x else x, if (y < 0) view.height + y else y)
        }
        return color
    }

    /**
     * Adds the red, green and blue channels of an ARGB int: 0xFF202020 sums to 96 and counts as
     * dark, while white sums to 765.
     */
    private fun isDark(color: Int) = (color shr 16 and 0xFF) + (color shr 8 and 0xFF) + (color and 0xFF) < 240

    @Test
    fun darkThemeTurnsTheScreenDarkAndStaysDarkAfterARestart() {
        val scenario = openSettings()
        // The pixel 3 in from the bottom-right corner starts light.
        assertFalse(isDark(pixel(scenario, -3, -3)))
        // onNode needs a single match, so the theme switch must be the only toggleable node on the
        // screen.
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        assertTrue(isDark(pixel(scenario, -3, -3)))
        // After recreation the switch is still on and the corner is still dark, so the choice was
        // stored, not just held on screen.
        scenario.recreate()
        rule.waitText("App Settings")
        rule.onNode(isToggleable()).assertIsOn()
        assertTrue(isDark(pixel(scenario, -3, -3)))
    }

    @Test
    fun aColourSchemeChangesThePrimaryColour() {
        val scenario = openSettings()
        // Found by id and tapped by its display name.
        val blue = MitatraColorSchemes.first { it.id == "blue_delight" }
        rule.tap(blue.displayName)
        rule.waitForIdle()
        // The selected radio button is found in the unmerged tree; its centre pixel must equal the
        // scheme's light primary.
        val radio = rule.onNode(isSelected(), useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
        assertEquals(blue.lightPrimary.toArgb(), pixel(scenario, radio.center.x.toInt(), radio.center.y.toInt()))
    }

    @Test
    fun aNewerReleaseIsDownloadedWholeAndHandedToTheInstaller() {
        openSettings(updateAvailable = true)
        rule.waitText("Update available • Download now")
        rule.tap("App update")
        rule.waitText("Update downloaded • Install now")
        // The cached file is exactly the stub's advertised apk_size, so the whole APK was
        // downloaded.
        assertEquals(stub.catalog.update.apk_size.toLong(), AppUpdateManager.cachedApk(app)!!.length())
        rule.tap("Install update")
        // The started intent carries a content URI from the app's FileProvider authority, not a
        // file path.
        val uri = shadowOf(app).nextStartedActivity.data!!
        assertEquals("content", uri.scheme)
        assertEquals("com.mitatra.app.fileprovider", uri.authority)
    }

    @Test
    fun withNoNewerReleaseTheCardSaysUpToDate() {
        openSettings()
        rule.waitText("Up to date")
        rule.tap("App update")
        // The card names the installed version, the manifest's versionName.
        val installed = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        rule.waitText("Version $installed • Up to date")
        // With no newer release, there is no install button.
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("Install update")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun downloadReportsProgressTo100() = runBlocking {
        val progress = mutableListOf<Int>()
        // Collects every progress value reported while downloading the release that check()
        // returns from the stub.
        val file = AppUpdateManager.download(app, AppUpdateManager.check()!!) { progress += it }
        assertEquals(100, progress.last())
        assertEquals(stub.catalog.update.apk_size.toLong(), file!!.length())
    }

    /** AppUpdateManager against a manifest host serving [manifest] and a 10-byte body that promises 100. */
    private fun withUpdateHost(manifest: String, block: suspend (String) -> Unit) = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val bytes = (if (ex.requestURI.path.endsWith(".apk")) "0123456789" else manifest).toByteArray()
            // The header promises 100 bytes for the APK but only ten are written before close, so
            // the download comes up short.
            ex.sendResponseHeaders(200, if (ex.requestURI.path.endsWith(".apk")) 100 else bytes.size.toLong())
            ex.responseBody.write(bytes)
            ex.close()
        }
        server.start()
        val previous = System.getProperty("mitatra.updateBaseUrl")
        // Port 0 above lets the system choose a free port, which is read back here.
        val base = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("mitatra.updateBaseUrl", base)
        // The property is set back and the server stopped even when the block fails.
        try { block(base) } finally { System.setProperty("mitatra.updateBaseUrl", previous); server.stop(0) }
    }

    @Test
    fun checkRefusesUnpublishedOlderAndPlainHttpReleasesAndAShortDownload() {
        stub.updatePublished = false
        // An unpublished release at the stub makes check() return null.
        runBlocking { assertNull(AppUpdateManager.check()) }
        withUpdateHost("""{"published":true,"version_code":6,"apk_url":"https://a.example/x.apk"}""") {
            // Published with an https apk_url, yet check() returns null for version_code 6.
            assertNull(AppUpdateManager.check())
        }
        withUpdateHost("""{"published":true,"version_code":9,"apk_url":"http://a.example/x.apk"}""") { base ->
            assertNull(AppUpdateManager.check())
            val short = AppUpdateManager.Release(9, "9", base + "short.apk", "", false)
            // The short body makes download() return null, and no partial APK stays cached.
            assertNull(AppUpdateManager.download(app, short) {})
            assertNull(AppUpdateManager.cachedApk(app))
        }
    }
}
