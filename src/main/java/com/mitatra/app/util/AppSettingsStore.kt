/*
 * Reads and writes two display settings, a dark-theme flag and a color-scheme id, in one private
 * SharedPreferences file. Each call looks the file up through the application context, so any
 * Context can be passed and none is kept. The calls can be made in any order.
 */
package com.mitatra.app.util

import android.content.Context

object AppSettingsStore {
    private const val PREFS = "mitatra_app_settings"
    private const val DARK_THEME = "dark_theme"
    private const val COLOR_SCHEME = "color_scheme"

    fun isDarkTheme(context: Context): Boolean =
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(DARK_THEME, false)

    /**
     * apply() writes to disk in the background, but isDarkTheme sees the new value at once.
     */
    fun setDarkTheme(context: Context, enabled: Boolean) {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(DARK_THEME, enabled)
            .apply()
    }

    /**
     * Returns "default" when no scheme was saved, and the elvis operator covers getString's
     * nullable return.
     */
    fun getColorScheme(context: Context): String =
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(COLOR_SCHEME, "default") ?: "default"

    fun setColorScheme(context: Context, schemeId: String) {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(COLOR_SCHEME, schemeId)
            .apply()
    }
}
