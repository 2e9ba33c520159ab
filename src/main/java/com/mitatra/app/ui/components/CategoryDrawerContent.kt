/*
 * Renders a fixed-width category drawer: a header, an "All Products" row, then a body picked from
 * the UI state (spinner, error with retry, empty message, or a lazy list of expandable root
 * categories). buildTree turns the flat category list into root nodes that carry their sorted
 * children. The drawer rebuilds that tree only when the category list changes. It keeps the open
 * panel's id in one remembered state holder that it hands to the list builder. CategoryTreeItem
 * draws one node and sends taps back through the caller's callbacks, and CategoryDot draws the
 * round badges beside each row.
 */
package com.mitatra.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.data.model.Category
import com.mitatra.app.viewmodel.CategoryUiState

// Builds the two-level tree: root categories first (alphabetical), each
// carrying its own children (alphabetical).
private fun buildTree(categories: List<Category>): List<CategoryNode> {
    // If two categories share an id, the later one wins here; the map is only used to test whether
    // a parent id exists in the list.
    val byId = categories.associateBy { it.id }
    // A category whose parent id is absent from the list becomes a root rather than vanishing. For
    // example, parent = 7 with no category 7 present is shown at the top level.
    val roots = categories.filter { it.parent == 0 || byId[it.parent] == null }
    // This filter is the exact complement of the roots filter, so every category lands in exactly
    // one list. A child whose parent is itself a child is grouped under that child's id, which no
    // root looks up, so it is not shown.
    val children = categories.filter { it.parent != 0 && byId[it.parent] != null }
    val childrenByParent = children.groupBy { it.parent }

    // Sorting on the lowercased name orders "apple" before "Banana". sortedBy is stable, so names
    // that differ only in case keep their input order.
    return roots
        .sortedBy { it.name.lowercase() }
        .map { root ->
            CategoryNode(
                parent = root,
                children = childrenByParent[root.id].orEmpty().sortedBy { it.name.lowercase() }
            )
        }
}

@Composable
fun CategoryDrawerContent(
    state: CategoryUiState,
    onCategorySelected: (Category) -> Unit,
    onAllProductsSelected: () -> Unit,
    onRetry: () -> Unit
) {
    // Only one accordion panel open at a time.
    val expandedParentId = remember { mutableStateOf<Int?>(null) }
    // Keyed on the list, so the tree is rebuilt only when a new or unequal category list arrives,
    // not on every expand or collapse.
    val tree = remember(state.categories) { buildTree(state.categories) }

    Column(modifier = Modifier.fillMaxHeight().width(280.dp)) {
        Column(modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 22.dp, bottom = 14.dp)) {
            Text("Shop by Category", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text("Browse everything we sell", style = MaterialTheme.typography.bodySmall, color = Color(0xFF8A8A8A))
        }

        HorizontalDivider(color = Color(0xFFEFEFEF))

        // This row stays visible in every body state, so all products remain reachable while
        // categories load or fail.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onAllProductsSelected)
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CategoryDot(text = null, icon = Icons.Filled.Apps, color = MaterialTheme.colorScheme.secondary)
            Spacer(Modifier.width(14.dp))
            Text("All Products", style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
        }

        HorizontalDivider(color = Color(0xFFF3F3F3))

        // weight(1f) gives the body whatever height the header rows leave, so only the list
        // scrolls.
        Box(modifier = Modifier.weight(1f)) {
            // Branch order matters. The spinner shows only while nothing is cached, so a refresh
            // keeps the old list visible. An error beats both the empty message and cached data.
            // Before the first load finishes with no error, the else branch draws an empty list.
            when {
                state.isLoading && state.categories.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = MaterialTheme.colorScheme.secondary)
                    }
                }
                state.error != null -> {
                    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.WifiOff, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFFBBBBBB))
                        Spacer(Modifier.height(10.dp))
                        Text("Couldn't load categories", style = MaterialTheme.typography.bodyMedium, color = Color(0xFF777777))
                        Spacer(Modifier.height(12.dp))
                        OutlinedButton(onClick = onRetry) { Text("Retry") }
                    }
                }
                // hasLoadedOnce keeps "No categories yet" from flashing before any response has
                // arrived.
                state.hasLoadedOnce && tree.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                        Text("No categories yet", color = Color(0xFF999999))
                    }
                }
                else -> {
                    LazyColumn(contentPadding = PaddingValues(vertical = 6.dp)) {
                        categoryDrawerContentItems(
                            nodes = tree,
                            key = { (it as CategoryNode).parent.id },
                            onCategorySelected = onCategorySelected,
                            expandedId = expandedParentId
                        )
                        // Trailing gap so the last row is not flush with the drawer's bottom edge.
                        item { Spacer(Modifier.height(28.dp)) }
                    }
                }
            }
        }
    }
}

@Composable
internal fun CategoryTreeItem(
    node: CategoryNode,
    expanded: Boolean,
    onToggle: () -> Unit,
    onViewAll: () -> Unit,
    onCategorySelected: (Category) -> Unit
) {
    // This one flag decides three things: what a tap on the row does, whether the chevron is
    // drawn, and whether the child panel exists at all.
    val hasChildren = node.children.isNotEmpty()
    // Animates the chevron between 0 and 90 degrees, so the right-pointing arrow points down while
    // the node is open.
    val iconRotation by animateFloatAsState(targetValue = if (expanded) 90f else 0f, label = "chevron")

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                // Tapping a leaf (no children) immediately opens its product list.
                .clickable { if (hasChildren) onToggle() else onViewAll() }
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses the first character of the name, uppercased, as the badge letter. An empty name
            // yields "", which draws an empty dot.
            CategoryDot(text = node.parent.name.take(1).uppercase(), icon = null, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(14.dp))
            // The weight makes the name take the spare width, pushing the chevron to the row's
            // end.
            Text(node.parent.name, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
            if (hasChildren) {
                Icon(
                    Icons.Filled.ChevronRight,
                    contentDescription = if (expanded) "Collapse" else "Expand",
                    modifier = Modifier.size(20.dp).rotate(iconRotation),
                    tint = Color(0xFFAAAAAA)
                )
            }
        }

        if (hasChildren) {
            // A parent row's tap only toggles the panel, so this "View all" button is how a parent
            // with children opens its own product list.
            AnimatedVisibility(visible = expanded, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
                Column {
                    TextButton(onClick = onViewAll, modifier = Modifier.padding(start = 44.dp)) {
                        Text("View all in ${node.parent.name}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
                    }
                    // Children keep the case-insensitive order buildTree gave them, and each tap
                    // reports that child itself rather than its parent.
                    node.children.forEach { child ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onCategorySelected(child) }
                                .padding(start = 44.dp, end = 20.dp, top = 9.dp, bottom = 9.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.size(5.dp).clip(CircleShape).background(MaterialTheme.colorScheme.secondary))
                            Spacer(Modifier.width(10.dp))
                            Text(child.name, style = MaterialTheme.typography.bodyMedium, color = Color(0xFF555555))
                        }
                    }
                }
            }
        }
        // Drawn after every node, open or closed, so the divider sits below the child panel when
        // it is expanded.
        HorizontalDivider(color = Color(0xFFF6F6F6))
    }
}

/**
 * The icon takes precedence over text, and if both are null the tinted circle is drawn empty. The
 * background is the content colour at 15% alpha, so each badge matches its glyph.
 */
@Composable
private fun CategoryDot(text: String?, icon: ImageVector?, color: Color) {
    Box(
        modifier = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(color.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
        } else if (text != null) {
            Text(text, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = color)
        }
    }
}
