/*
 * Single activity that builds the Compose UI and feeds outside events into it. Notification click
 * handlers and incoming intents write into two mutableStateOf fields, which are passed to
 * MitatraNavHost so that navigation reacts when they change. On first composition, three effects
 * run once each: a notification permission request, a background prefill of the saved address from
 * the profile, and an image prefetch for cached products. Theme choices are held in remembered
 * state seeded from AppSettingsStore, and are written back whenever MitatraNavHost reports a
 * change.
 */
package com.mitatra.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.mitatra.app.ui.components.AppUpdatePrompt
import com.mitatra.app.ui.theme.MitatraTheme
import com.mitatra.app.util.AppSettingsStore
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.data.repository.ProductMemoryCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Hosts the whole Compose UI; notification clicks and deep links are held in state fields here and
 * passed to MitatraNavHost.
 */
class MainActivity : ComponentActivity() {

    /** When non-null, the user tapped an order notification with this status. */
    private val openOrdersOnNotification = mutableStateOf<String?>(null)
    /**
     * Deep link URL waiting for MitatraNavHost to act on it; null when none is pending.
     */
    private val pendingDeepLinkUrl = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OneSignalManager.onActivityCreated()

        // The click handlers only write state. Because both fields are Compose state,
        // MitatraNavHost recomposes and does the navigation, so the handlers need no reference to
        // the UI.
        OneSignalManager.setOrderNotificationClickHandler { status ->
            openOrdersOnNotification.value = status
        }
        OneSignalManager.setDeepLinkClickHandler { url ->
            pendingDeepLinkUrl.value = url
        }
        // A launch intent with a data URI becomes the pending deep link. Missing or
        // whitespace-only data is skipped, leaving any value a click handler already set.
        intent?.dataString?.trim()?.takeIf { it.isNotBlank() }?.let { pendingDeepLinkUrl.value = it }

        setContent {
            // Request notification permission
            val permissionHandled = remember { mutableStateOf(false) }
            val permissionGranted = remember { mutableStateOf(false) }
            // permissionHandled becomes true only after requestPermission returns. This keeps the
            // banner below hidden while the request is still pending.
            LaunchedEffect(Unit) {
                permissionGranted.value = OneSignalManager.requestPermission()
                permissionHandled.value = true
            }

            // Prefill saved address from the WordPress profile.
            LaunchedEffect(Unit) {
                // Runs on the IO dispatcher because the session and profile calls may block. A
                // logged-out session returns at once, and an Error result is ignored, so the
                // stored address stays as it was.
                withContext(Dispatchers.IO) {
                    val repository = AuthRepository(this@MainActivity)
                    if (!repository.getSession().isLoggedIn) return@withContext
                    when (val res = repository.getWordPressProfile()) {
                        is ApiResult.Success -> {
                            val addr = res.data.customerAddress()
                            // Only a non-blank address is saved, so an empty profile field never
                            // overwrites an address already in the session or the checkout cache.
                            if (addr.isNotBlank()) {
                                repository.getSession().savedAddress = addr
                                // The address is also mirrored into the "mitatra_checkout_cache"
                                // preferences under the key "address". apply() writes it to disk
                                // asynchronously.
                                this@MainActivity.getSharedPreferences("mitatra_checkout_cache", MODE_PRIVATE)
                                    .edit()
                                    .putString("address", addr)
                                    .apply()
                            }
                        }
                        is ApiResult.Error -> Unit
                    }
                }
            }
            LaunchedEffect(Unit) {
                // Waits 500 ms after first composition before prefetching. An empty product cache
                // skips the prefetch entirely.
                delay(500)
                val cached = ProductMemoryCache.getAllProducts()
                if (cached.isEmpty()) return@LaunchedEffect
                // Warm image memory cache for cached products.
                MitatraImageLoader.prefetchProducts(this@MainActivity, cached)
            }
            // AppSettingsStore is read only when these states are first remembered. After that,
            // the values change only through the callbacks passed to MitatraNavHost.
            val darkTheme = remember { mutableStateOf(AppSettingsStore.isDarkTheme(this@MainActivity)) }
            val colorSchemeId = remember { mutableStateOf(AppSettingsStore.getColorScheme(this@MainActivity)) }
            MitatraTheme(
                darkTheme = darkTheme.value,
                id = colorSchemeId.value
            ) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .statusBarsPadding(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The banner appears only once the request has finished and permission was
                        // not granted.
                        if (permissionHandled.value && !permissionGranted.value) {
                            NotificationPermissionBanner(
                                onOpenSettings = { OneSignalManager.openNotificationSettings(this@MainActivity) }
                            )
                        }
                        // notificationPermissionRequestedFirstTime receives permissionHandled, so
                        // it turns true once the first permission request has completed.
                        MitatraNavHost(
                            openOrdersOnNotification = openOrdersOnNotification,
                            pendingDeepLinkUrl = pendingDeepLinkUrl,
                            isDarkTheme = darkTheme.value,
                            colorSchemeId = colorSchemeId.value,
                            notificationPermissionRequestedFirstTime = permissionHandled.value,
                            onDarkThemeChange = { isDark ->
                                darkTheme.value = isDark
                                AppSettingsStore.setDarkTheme(this@MainActivity, isDark)
                            },
                            onColorSchemeChange = { id ->
                                colorSchemeId.value = id
                                AppSettingsStore.setColorScheme(this@MainActivity, id)
                            }
                        )
                        AppUpdatePrompt()
                    }
                }
            }
        }
    }

    /**
     * When the activity is already running, a new deep link arrives here instead of in onCreate.
     * setIntent makes later reads of intent return this one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.dataString?.trim()?.takeIf { it.isNotBlank() }?.let {
            pendingDeepLinkUrl.value = it
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarded to OneSignalManager on every resume, not only the first.
        OneSignalManager.onActivityResumed()
    }
}
