/*
 * Invoking it passes the captured category's id to the selection callback.
 */
package com.mitatra.app.ui.screens

import com.mitatra.app.data.model.Category

internal class CategorySelectAction(
    private val onCategorySelected: (Int) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() {
        onCategorySelected(category.id)
    }
}
