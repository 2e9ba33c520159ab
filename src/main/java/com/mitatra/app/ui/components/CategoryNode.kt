/*
 * Pairs a parent category with its child categories for one drawer tree item.
 */
package com.mitatra.app.ui.components

import com.mitatra.app.data.model.Category

internal data class CategoryNode(val parent: Category, val children: List<Category>)
