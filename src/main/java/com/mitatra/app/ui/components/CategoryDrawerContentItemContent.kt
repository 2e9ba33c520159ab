/*
 * Adds one lazy-list item per entry in nodes and casts each entry to CategoryNode. Keys come from
 * the caller's key lambda, and every item gets a null content type. All items share expandedId, so
 * at most one parent is expanded at a time.
 */
package com.mitatra.app.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.mitatra.app.data.model.Category

// One tree item per category node; tapping a parent toggles it as the single expanded one.
internal fun LazyListScope.categoryDrawerContentItems(
    nodes: List<Any?>,
    key: (Any?) -> Any,
    onCategorySelected: (Category) -> Unit,
    expandedId: MutableState<Int?>,
) {
    items(
        count = nodes.size,
        key = CategoryDrawerContentKeyAdapter(key, nodes),
        contentType = CategoryDrawerContentTypeAdapter(CategoryDrawerContentNullContentType, nodes),
    ) { index ->
        val node = nodes[index] as CategoryNode
        val expanded = expandedId.value == node.parent.id
        // The lambda is remembered per node and reads expandedId when tapped, not when composed.
        val onToggleExpand = remember(node) {
            {
                val current = expandedId.value
                val id = node.parent.id
                // With expandedId at 5, tapping node 5 sets null (collapse). Tapping node 7 sets
                // 7, which collapses 5.
                expandedId.value = if (current == id) null else id
            }
        }
        val onLeafClick = remember(onCategorySelected, node) {
            { onCategorySelected(node.parent) }
        }
        CategoryTreeItem(
            node = node,
            expanded = expanded,
            onToggle = onToggleExpand,
            onViewAll = onLeafClick,
            onCategorySelected = onCategorySelected,
        )
    }
}
