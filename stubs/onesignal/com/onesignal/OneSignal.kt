// Stand-in for the OneSignal push SDK, written for this project: the real SDK cannot run here, for
// its push transport (firebase-messaging) is not served. Only the members the app calls. No push
// arrives and nothing is sent: permission is the device's notification permission.
package com.onesignal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.onesignal.notifications.INotificationClickListener

object OneSignal {
    @Volatile
    private var appContext: Context? = null

    fun initWithContext(context: Context, appId: String) {
        appContext = context.applicationContext
    }

    fun login(externalId: String) = Unit

    fun logout() = Unit

    object InAppMessages {
        @Volatile
        var paused: Boolean = false
    }

    object Notifications {
        private val clickListeners = mutableListOf<INotificationClickListener>()

        /** Whether the app may post notifications: POST_NOTIFICATIONS is granted from Android 13 on. */
        val permission: Boolean
            get() {
                val context = appContext ?: return false
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
            }

        fun addClickListener(listener: INotificationClickListener) {
            synchronized(clickListeners) { clickListeners += listener }
        }

        /** No prompt is shown here: the answer is the permission the device holds. */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean = permission
    }
}
