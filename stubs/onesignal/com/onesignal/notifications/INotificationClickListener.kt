// Stand-in for the OneSignal push SDK's click listener type, written for this project (see OneSignal.kt).
package com.onesignal.notifications

import org.json.JSONObject

interface INotificationClickListener {
    fun onClick(event: INotificationClickEvent)
}

interface INotificationClickEvent {
    val notification: INotification
}

interface INotification {
    val additionalData: JSONObject?
    val launchURL: String?
}
