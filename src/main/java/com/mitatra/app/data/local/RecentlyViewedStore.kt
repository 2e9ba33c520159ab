/*
 * Keeps up to ten positive product ids, most recently viewed first, as a JSON integer array in
 * SharedPreferences. add moves or inserts an id at the front, and get returns the list. Both are
 * synchronized on the object.
 */
package com.mitatra.app.data.local

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps a small local history of recently viewed products.
 */
object RecentlyViewedStore {
    private const val PREFS = "mitatra_recently_viewed"
    private const val KEY_IDS = "product_ids"
    private const val MAX_ITEMS = 10

    private val gson = Gson()

    @Synchronized
    fun add(context: Context, productId: Int) {
        // Zero and negative ids are ignored.
        if (productId <= 0) return

        val updated = read(context)
            .toMutableList()
            .apply {
                // This removes the value, not an index, so re-viewing moves it to the front: [3,
                // 5, 7] plus 5 gives [5, 3, 7].
                remove(productId)
                add(0, productId)
                // Trimming from the end drops the oldest views.
                while (size > MAX_ITEMS) {
                    removeAt(lastIndex)
                }
            }

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_IDS, gson.toJson(updated))
            .apply()
    }

    @Synchronized
    fun get(context: Context): List<Int> {
        return read(context)
    }

    private fun read(context: Context): List<Int> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_IDS, null) ?: return emptyList()

        // Corrupt JSON reads as an empty history, and stored ids are filtered, de-duplicated and
        // capped again.
        return runCatching {
            gson.fromJson<List<Int>>(
                raw,
                object : TypeToken<List<Int>>() {}.type
            ) ?: emptyList()
        }.getOrElse { emptyList() }
            .filter { it > 0 }
            .distinct()
            .take(MAX_ITEMS)
    }
}
