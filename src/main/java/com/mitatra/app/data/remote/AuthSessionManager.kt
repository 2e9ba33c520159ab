package com.mitatra.app.data.remote

import android.content.Context

/**
 * Keeps the session token and profile fields in one private preferences file, using
 * applicationContext so no Activity is held.
 */
class AuthSessionManager(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("mitatra_auth_session", Context.MODE_PRIVATE)

    fun getAccessToken(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * Passing null removes the key, as SharedPreferences treats a null string that way.
     */
    fun setAccessToken(value: String?) {
        prefs.edit().putString(KEY_TOKEN, value).apply()
    }

    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)

    fun setUserId(value: String?) {
        prefs.edit().putString(KEY_USER_ID, value).apply()
    }

    fun getDisplayName(): String? = prefs.getString(KEY_NAME, null)

    fun setDisplayName(value: String?) {
        prefs.edit().putString(KEY_NAME, value).apply()
    }

    fun getPhoneNumber(): String? = prefs.getString(KEY_PHONE, null)

    fun setPhoneNumber(value: String?) {
        prefs.edit().putString(KEY_PHONE, value).apply()
    }

    fun getEmail(): String? = prefs.getString(KEY_EMAIL, null)

    fun setEmail(value: String?) {
        prefs.edit().putString(KEY_EMAIL, value).apply()
    }

    fun getSavedAddress(): String? = prefs.getString(KEY_ADDRESS, null)

    fun setSavedAddress(value: String?) {
        prefs.edit().putString(KEY_ADDRESS, value).apply()
    }

    /**
     * A whitespace-only token counts as logged out, the same test AuthInterceptor uses before
     * adding its header.
     */
    fun isLoggedIn(): Boolean = !getAccessToken().isNullOrBlank()

    /**
     * Wipes every stored field, not just the token. apply() writes asynchronously.
     */
    fun clear() {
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
