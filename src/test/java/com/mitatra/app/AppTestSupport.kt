package com.mitatra.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.mitatra.app.data.remote.RetrofitInstance
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.stub.StoreStub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host's part in tests: the stub server on loopback, the device's network, and a start through
 * the manifest's launcher intent, as Android starts the app.
 */
object AppTestSupport {
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * Starts the stub once per process and points the app's settings at it. Robolectric gives each
     * test a new Application in one process, so the process-wide singletons that keep the first
     * one are built anew: RetrofitInstance (its interceptors read the stored session and cart
     * token) and the AndroidViewModelFactory that viewModel() falls back on; and the memory cache
     * starts empty, as in a new process.
     */
    fun stub(): StoreStub {
        val stub = StoreStub.shared()
        listOf("retrofit", "api", "digitsApi").forEach { name ->
            RetrofitInstance::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        ProductMemoryCache.clear()
        return stub
    }

    /** Sets whether the default network is a validated internet connection. */
    fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The launcher intent of the manifest, with [data] as a deep link when given. */
    fun launcherIntent(data: String? = null): Intent {
        val app = RuntimeEnvironment.getApplication()
        val intent = requireNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        if (data != null) intent.data = Uri.parse(data)
        return intent
    }

    /**
     * Launches MainActivity through the launcher intent against the stub and waits until the
     * splash has given way to the app shell.
     */
    fun launchApp(
        rule: ComposeTestRule,
        data: String? = null,
        online: Boolean = true,
        updateAvailable: Boolean = false
    ): ActivityScenario<MainActivity> {
        // Without a newer release the update prompt stays away from the screen under test.
        StoreStub.shared().updatePublished = updateAvailable
        setOnline(online)
        val scenario = ActivityScenario.launch<MainActivity>(launcherIntent(data)).also { scenarios += it }
        // The splash shows an image alone; the shell shows text.
        rule.waitUntil(20_000) {
            rule.onAllNodesWithContentDescription("Loading").fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        return scenario
    }

    /**
     * Closes the activities launchApp started. Call it after each test: a composition left with a
     * load in flight keeps Compose from ever getting idle in the tests that follow.
     */
    fun closeApp() {
        scenarios.forEach { runCatching { it.close() } }
        scenarios.clear()
    }
}
