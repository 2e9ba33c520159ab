/*
 * Persists local category label renames and hidden flags as two string sets in a private
 * SharedPreferences file. Renames are stored as "id::name" strings and parsed back into a map, and
 * hidden categories are stored as decimal id strings. Each setter reads the whole current set,
 * changes one category's entry and writes the full set back.
 */
package com.mitatra.app.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * Local category overrides.
 *
 * These overrides allow to:
 * - Rename a category's label
 * - Hide a category
 */
class CategoryOverridesStore(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(
        "mitatra_category_overrides",
        Context.MODE_PRIVATE
    )

    fun getRenames(): Map<Int, String> {
        val raw = prefs.getStringSet(KEY_RENAMES, emptySet()).orEmpty()
        return raw.mapNotNull { entry ->
            val parts = entry.split(SEPARATOR, limit = 2)
            val id = parts.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val name = parts.getOrNull(1) ?: return@mapNotNull null
            // Entries with a non-numeric id, no separator or a blank name are dropped rather than
            // failing the whole read.
            if (name.isBlank()) null else id to name
        }.toMap()
    }

    fun getHiddenIds(): Set<Int> {
        return prefs.getStringSet(KEY_HIDDEN, emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    fun setRename(categoryId: Int, newName: String?) {
        val current = getRenames().toMutableMap()
        // A null or blank name clears the rename, which restores the category's own label.
        if (newName.isNullOrBlank()) {
            current.remove(categoryId)
        } else {
            current[categoryId] = newName.trim()
        }
        // The set is rebuilt from the map, so each id has at most one encoded entry.
        val encoded = current.map { (id, name) -> "${id}${SEPARATOR}${name}" }.toSet()
        prefs.edit().putStringSet(KEY_RENAMES, encoded).apply()
    }

    fun setHidden(categoryId: Int, hidden: Boolean) {
        val current = getHiddenIds().toMutableSet()
        if (hidden) current.add(categoryId) else current.remove(categoryId)
        // A fresh set is written, and adding an id that is already hidden or removing one that is
        // not leaves the set unchanged.
        prefs.edit().putStringSet(KEY_HIDDEN, current.map { it.toString() }.toSet()).apply()
    }

    companion object {
        private const val KEY_RENAMES = "renames"
        private const val KEY_HIDDEN = "hidden_ids"
        private const val SEPARATOR = "::"
    }
}
