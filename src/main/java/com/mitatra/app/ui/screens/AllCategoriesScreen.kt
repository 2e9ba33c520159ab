package com.mitatra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mitatra.app.viewmodel.CategoryViewModel

/**
 * Every category in a grid of three; a cell reports its category id. The list is refreshed on
 * entry, and skeleton cells show only while there is nothing to draw yet.
 */
@Composable
fun AllCategoriesScreen(
    categoryViewModel: CategoryViewModel,
    onBack: () -> Unit,
    onCategorySelected: (Int) -> Unit
) {
    val state by categoryViewModel.uiState.collectAsState()
    LaunchedEffect(Unit) { categoryViewModel.loadCategories() }

    Scaffold(
        topBar = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ComposableSingletonsAllCategoriesScreen.backIcon)
                Text("All Categories", style = MaterialTheme.typography.titleLarge)
            }
        }
    ) { padding ->
        if (state.error != null) {
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "Couldn't load categories")
                    Text(text = state.error ?: "", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        text = "Retry",
                        modifier = Modifier
                            .clickable { categoryViewModel.retry() }
                            .padding(12.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                if (state.isLoading && state.categories.isEmpty()) {
                    items(9, itemContent = ComposableSingletonsAllCategoriesScreen.skeletonCard)
                } else {
                    items(count = state.categories.size, key = { state.categories[it].id }) { i ->
                        val category = state.categories[i]
                        FeaturedCategoryCard(
                            category = category,
                            onClick = remember(onCategorySelected, category) { CategorySelectAction(onCategorySelected, category) }
                        )
                    }
                }
            }
        }
    }
}
