/*
 * Remembers up to 10 positive product ids as a JSON array of Entry objects under one
 * SharedPreferences key. rememberLatest replaces the whole stored list, and getActiveIds reads it
 * back in stored order. Both are synchronized on the object.
 */
package com.mitatra.app.data.local

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps only the most recent product IDs discovered locally.
 *
 * The stored list is replaced with the given (at most 10) product IDs
 * on every update.
 */
object NewProductsStore {
    private const val PREFS = "mitatra_new_products"
    private const val KEY_ENTRIES = "entries"
    private const val MAX_ITEMS = 10

    private val gson = Gson()

    @Synchronized
    fun rememberLatest(context: Context, productIds: List<Int>) {
        // For example, [0, 5, 5, 3] becomes [5, 3], keeping first-seen order.
        val latestIds = productIds
            .filter { it > 0 }
            .distinct()
            .take(MAX_ITEMS)

        // If no valid id remains, the previous list is kept instead of being cleared.
        if (latestIds.isEmpty()) return

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ENTRIES, gson.toJson(latestIds.map { Entry(id = it) }))
            .apply()
    }

    @Synchronized
    fun getActiveIds(context: Context): List<Int> {
        return read(context).map { it.id }
    }

    private fun read(context: Context): List<Entry> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ENTRIES, null) ?: return emptyList()

        // Unparseable JSON yields an empty list, and stored entries are filtered and capped again
        // on read.
        return runCatching {
            gson.fromJson<List<Entry>>(
                raw,
                object : TypeToken<List<Entry>>() {}.type
            ) ?: emptyList()
        }.getOrElse { emptyList() }
            .filter { entry -> entry.id > 0 }
            .take(MAX_ITEMS)
    }

    /**
     * Gson writes each id as an object such as {"id":5}.
     */
    private data class Entry(val id: Int)
}
