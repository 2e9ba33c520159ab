/*
 * Wraps the OneSignal SDK: it initializes the SDK, routes notification taps to handlers registered
 * by the UI, holds in-app messages back until the screen is ready, and handles notification
 * permission and login by customer id. State lives in volatile fields because SDK click callbacks
 * and app code both touch it. initialize() must succeed first; until then the other SDK-facing
 * calls do nothing or return false. Each activity creation re-pauses in-app messages, which resume
 * only after both onActivityResumed() and setMainUiReady() have been called, in either order.
 */
package com.mitatra.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.mitatra.app.data.remote.AuthSessionManager
import com.onesignal.OneSignal
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener

object OneSignalManager {

    @Volatile
    private var initialized = false

    @Volatile
    private var notificationPermissionGranted = false

    @Volatile
    private var orderNotificationClickHandler: ((String) -> Unit)? = null

    @Volatile
    private var pendingOrderNotificationStatus: String? = null

    @Volatile
    private var deepLinkClickHandler: ((String) -> Unit)? = null

    @Volatile
    private var pendingDeepLinkUrl: String? = null

    @Volatile
    private var activityResumed = false

    @Volatile
    private var mainUiReady = false

    @Volatile
    private var permissionResolved = false

    /**
     * Handles taps on order_status pushes; a status received before a handler was set is delivered now.
     */
    fun setOrderNotificationClickHandler(handler: (String) -> Unit) {
        orderNotificationClickHandler = handler
        // Only one pending status is kept, so a second tap before any handler exists overwrites
        // the first. Clearing the slot before invoking delivers the value once, and the handler
        // runs synchronously on the caller's thread.
        val status = pendingOrderNotificationStatus
        if (status != null) {
            pendingOrderNotificationStatus = null
            handler(status)
        }
    }

    /**
     * Handles taps on pushes with a launch URL; a URL received before a handler was set is delivered now.
     */
    fun setDeepLinkClickHandler(handler: (String) -> Unit) {
        deepLinkClickHandler = handler
        // Uses the same one-slot buffering as the order handler: the latest URL wins and is
        // delivered once.
        val url = pendingDeepLinkUrl
        if (url != null) {
            pendingDeepLinkUrl = null
            handler(url)
        }
    }

    fun initialize(context: Context) {
        val appId = "YOUR_ONESIGNAL_APP_ID".trim()
        // Skips everything when the id is blank or contains "PASTE" in any letter case;
        // isConfigured() repeats the same test.
        if (appId.isBlank() || appId.contains("PASTE", ignoreCase = true)) return
        if (initialized) return

        try {
            val appContext = context.applicationContext
            OneSignal.initWithContext(appContext, appId)
            // Paused at startup; released once the activity is resumed and the main UI is ready.
            OneSignal.InAppMessages.paused = true
            OneSignal.Notifications.addClickListener(object : INotificationClickListener {
                override fun onClick(event: INotificationClickEvent) {
                    val data = event.notification.additionalData
                    // A notification can carry both an order_status payload and a launch URL, and
                    // in that case both paths below run for the same tap.
                    if (data?.optString("type") == "order_status") {
                        val status = data.optString("status").orEmpty()
                        // Returning here ends onClick, so a launch URL on the same notification is
                        // not handled either.
                        if (status.isBlank()) return
                        val handler = orderNotificationClickHandler
                        if (handler != null) {
                            handler(status)
                        } else {
                            pendingOrderNotificationStatus = status
                        }
                    }

                    val deepLink = event.notification.launchURL?.trim().orEmpty()
                    if (deepLink.isNotBlank()) {
                        val handler = deepLinkClickHandler
                        if (handler != null) {
                            handler(deepLink)
                        } else {
                            pendingDeepLinkUrl = deepLink
                        }
                    }
                }
            })
            // This is set only after the listener is added, so a failure above leaves it false and
            // a later call retries the whole setup.
            initialized = true
            // The cached value is the fallback in isNotificationPermissionGranted() when reading
            // from the SDK throws.
            notificationPermissionGranted = OneSignal.Notifications.permission
        } catch (_: Exception) {
        }
    }

    /** Blocks in-app messages until the activity is resumed and the main UI is ready. */
    fun onActivityCreated() {
        // Resets both gates, so a recreated activity must be resumed and its main UI shown again
        // before in-app messages are released.
        activityResumed = false
        mainUiReady = false
        if (!initialized) return
        try {
            OneSignal.InAppMessages.paused = true
        } catch (_: Exception) {
        }
    }

    fun onActivityResumed() {
        activityResumed = true
        releaseIamIfReady()
    }

    /**
     * Call when the main app shell is displayed.
     */
    fun setMainUiReady() {
        mainUiReady = true
        releaseIamIfReady()
    }

    private fun releaseIamIfReady() {
        if (!initialized) return
        // Both conditions are required; whichever of onActivityResumed() and setMainUiReady()
        // arrives second performs the release.
        if (!activityResumed || !mainUiReady) return
        try {
            OneSignal.InAppMessages.paused = false
        } catch (_: Exception) {
        }
    }

    suspend fun requestPermission(): Boolean {
        // Returns false without marking permission as resolved, so isPermissionResolved() stays
        // false while the SDK is not set up.
        if (!isConfigured() || !initialized) return false
        return try {
            if (OneSignal.Notifications.permission) {
                notificationPermissionGranted = true
                permissionResolved = true
                true
            } else {
                val granted = OneSignal.Notifications.requestPermission(false)
                // Also re-reads the SDK state, so a grant visible only through the permission
                // property still counts.
                notificationPermissionGranted =
                    granted || OneSignal.Notifications.permission
                permissionResolved = true
                notificationPermissionGranted
            }
        } catch (_: Exception) {
            // On failure, the result falls back to the current permission reading, and the request
            // is still marked as resolved.
            notificationPermissionGranted = OneSignal.Notifications.permission
            permissionResolved = true
            notificationPermissionGranted
        }
    }

    fun isNotificationPermissionGranted(): Boolean {
        if (!isConfigured() || !initialized) return false
        return try {
            OneSignal.Notifications.permission
        } catch (_: Exception) {
            notificationPermissionGranted
        }
    }

    fun isPermissionResolved(): Boolean = permissionResolved

    /** Opens the app's notification settings, falling back to the app details screen. */
    fun openNotificationSettings(context: Context) {
        try {
            // Any exception from starting this screen, such as no activity handling it, falls
            // through to the app details screen; a failure there is ignored.
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            context.startActivity(intent)
        } catch (_: Exception) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                }
                context.startActivity(intent)
            } catch (_: Exception) {
            }
        }
    }

    fun syncLoggedInCustomer(context: Context) {
        if (!isConfigured() || !initialized) return
        val customerId = AuthSessionManager(context.applicationContext).userId
            ?.trim()
            .orEmpty()
        // A missing user id, or one made only of whitespace, means no login call is made.
        if (customerId.isBlank()) return
        try {
            OneSignal.login(customerId)
        } catch (_: Exception) {
        }
    }

    fun logout() {
        if (!isConfigured() || !initialized) return
        try {
            OneSignal.logout()
        } catch (_: Exception) {
        }
    }

    private fun isConfigured(): Boolean {
        val appId = "YOUR_ONESIGNAL_APP_ID".trim()
        return appId.isNotBlank() && !appId.contains("PASTE", ignoreCase = true)
    }
}
