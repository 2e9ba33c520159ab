/*
 * Keeps the chosen delivery area and a list of known areas in one private preferences file, and
 * refreshes that list from the remote API. sync trims names, drops blank and repeated ones, and
 * writes the result through cache, so cached can serve it when a later request fails.
 */
package com.mitatra.app.util

import android.content.Context
import com.mitatra.app.data.remote.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeliveryAreaStore {

    private const val PREFS = "mitatra_delivery_area"
    private const val SELECTED = "selected_area"
    /**
     * Areas are stored as one newline-joined string; cached splits it on line breaks and drops
     * blank entries.
     */
    private const val AREAS = "cached_areas"

    /**
     * Yields an empty string when no area has been selected yet.
     */
    fun selected(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(SELECTED, "")
            .orEmpty()

    fun select(context: Context, area: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(SELECTED, area)
            .apply()
    }

    fun cached(context: Context): List<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(AREAS, "")
            .orEmpty()
            .lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    fun cache(context: Context, areas: List<String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(AREAS, areas.distinct().joinToString("\n"))
            .apply()
    }

    // Falls back to the cached areas when the request fails or is unsuccessful.
    suspend fun sync(context: Context): List<String> = withContext(Dispatchers.IO) {
        try {
            val remote = RetrofitInstance.get(context).getDeliveryAreas()
            // A non-successful response returns the last cached list and leaves it unchanged.
            if (!remote.isSuccessful) return@withContext cached(context)
            remote.body().orEmpty()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .also { cache(context, it) }
        } catch (e: Exception) {
            cached(context)
        }
    }
}
