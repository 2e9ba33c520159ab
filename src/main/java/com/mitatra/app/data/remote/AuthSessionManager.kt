/*
 * Keeps the signed-in user's token and profile fields as strings in a private shared-preferences
 * file, and each property reads or writes its own key on every access. isLoggedIn depends on the
 * token alone, and clear wipes the whole file at once.
 */
package com.mitatra.app.data.remote

import android.content.Context

class AuthSessionManager(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("mitatra_auth_session", Context.MODE_PRIVATE)

    var accessToken: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) {
            // apply writes in the background; assigning null removes the key, so the getter
            // returns null afterwards.
            prefs.edit().putString(KEY_TOKEN, value).apply()
        }

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) {
            prefs.edit().putString(KEY_USER_ID, value).apply()
        }

    var displayName: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) {
            prefs.edit().putString(KEY_NAME, value).apply()
        }

    var phoneNumber: String?
        get() = prefs.getString(KEY_PHONE, null)
        set(value) {
            prefs.edit().putString(KEY_PHONE, value).apply()
        }

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) {
            prefs.edit().putString(KEY_EMAIL, value).apply()
        }

    var savedAddress: String?
        get() = prefs.getString(KEY_ADDRESS, null)
        set(value) {
            prefs.edit().putString(KEY_ADDRESS, value).apply()
        }

    /**
     * A token of only spaces counts as logged out, which matches AuthInterceptor skipping blank
     * tokens.
     */
    val isLoggedIn: Boolean get() = !accessToken.isNullOrBlank()

    fun clear() {
        // Removes every key in this file, token and profile alike; the cart preferences file is
        // separate and stays untouched.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val KEY_TOKEN = "access_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_NAME = "display_name"
        private const val KEY_PHONE = "phone_number"
        private const val KEY_EMAIL = "email"
        private const val KEY_ADDRESS = "saved_address"
    }
}
