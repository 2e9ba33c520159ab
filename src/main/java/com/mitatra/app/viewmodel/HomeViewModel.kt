package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.Category

private val FEATURED_CATEGORY_NAMES = listOf("Snacks", "Ice Cream", "Beverages", "Egg", "Laundry Care", "Skin Care", "Air Freshner", "Rice")

/**
 * Results follow the order of the names list, not of all. Names with no match are skipped, and
 * each name adds only its first match.
 */
internal fun featuredCategories(all: List<Category>): List<Category> {
    val featured = mutableListOf<Category>()
    FEATURED_CATEGORY_NAMES.forEach { name ->
        // "Air Freshner" also matches a category spelled "Air Freshener"
        all.firstOrNull { 
            it.name.trim().equals(name, ignoreCase = true) || 
            (name.equals("Air Freshner", ignoreCase = true) && it.name.trim().equals("Air Freshener", ignoreCase = true))
        }?.let {
            featured.add(it)
        }
    }
    return featured
}
