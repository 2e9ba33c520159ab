/*
 * Renders a two-column product grid for a search, category or on-sale entry, with a delivery-area
 * header, bottom navigation and a floating cart summary. Products come from the ProductViewModel's
 * uiState. Until that state has products or an error, a shuffled list from ProductMemoryCache for
 * the same query fills the grid. A keyed effect calls initializeForEntry whenever the entry
 * arguments change, and a scroll observer calls loadNextPage as the last visible cell nears the
 * end. The body picks one view in order: loading placeholders, the error with retry, an empty
 * message, or the product grid.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.mitatra.app.data.repository.ProductMemoryCache
import com.mitatra.app.ui.components.LoadingMoreFooter
import com.mitatra.app.ui.components.LoadingPlaceholderLarge
import com.mitatra.app.ui.components.LoadingPlaceholderSmall
import com.mitatra.app.ui.components.MitatraHeader
import com.mitatra.app.ui.components.RetryButtonContent
import com.mitatra.app.ui.components.CartFloatingSummary
import com.mitatra.app.util.DeliveryAreaStore
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.ProductViewModel

@Composable
fun AllProductsScreen(
    cartViewModel: CartViewModel,
    initialQuery: String? = null,
    initialCategoryId: Int? = null,
    title: String? = null,
    initialOnSale: Boolean = false,
    onProductClick: (Int) -> Unit,
    onCartClick: () -> Unit,
    onRequestClick: () -> Unit,
    onMenuClick: () -> Unit,
    bottomNav: @Composable () -> Unit,
    viewModel: ProductViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val cartState by cartViewModel.uiState.collectAsState()
    var searchQuery by remember { mutableStateOf(initialQuery ?: "") }
    val lazyListState = rememberLazyGridState()

    val context = LocalContext.current
    // Both values are read synchronously from the store, so the header has an area on the first
    // frame; the effect below then syncs the area list and rereads the selection.
    var currentDeliveryArea by remember { mutableStateOf(DeliveryAreaStore.selected(context)) }
    var availableDeliveryAreas by remember { mutableStateOf(DeliveryAreaStore.cached(context)) }
    // Keyed on Unit, so the sync runs once each time the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) {
        availableDeliveryAreas = DeliveryAreaStore.sync(context)
        currentDeliveryArea = DeliveryAreaStore.selected(context)
    }

    // This runs on every recomposition, before the cache lookup below reads from the cache.
    ProductMemoryCache.initialize(context)
    // The list is remembered per entry key, so the shuffle happens once for each query set and the
    // order stays stable across recompositions. takeIf turns a false onSale into null and leaves
    // true as true.
    val instantProducts = remember(initialQuery, initialCategoryId, title, initialOnSale) {
        ProductMemoryCache.getCachedProductsForQuery(
            search = initialQuery,
            categoryId = initialCategoryId,
            orderBy = "popularity",
            onSale = initialOnSale.takeIf { it }
        ).shuffled()
    }
    // The cached list is used only while the view model has no products and no error. For example,
    // with 0 loaded products, no error and 12 cached, the grid shows the 12; once the first page
    // arrives, state.products takes over.
    val allProductsDisplayProducts = if (state.products.isEmpty() && state.error == null && instantProducts.isNotEmpty()) {
        instantProducts
    } else {
        state.products
    }

    // This flag resets to false whenever the entry key changes. It becomes true only after
    // initializeForEntry returns, so "No products found" cannot appear in the gap before the first
    // load starts.
    var initializedQueryKey by remember(initialQuery, initialCategoryId, title, initialOnSale) { mutableStateOf(false) }
    LaunchedEffect(initialQuery, initialCategoryId, title, initialOnSale) {
        viewModel.initializeForEntry(initialQuery, initialCategoryId, onSale = initialOnSale)
        initializedQueryKey = true
    }

    // Pagination logic
    LaunchedEffect(lazyListState, state.products.size, state.hasMore, state.isLoadingMore) {
        // The effect's keys restart this collection whenever the list size or paging flags change,
        // so the check reads current values. Grid index 0 is the header, so indexes run one ahead
        // of products. With 20 products, the threshold is 15: scrolling until grid index 15 is
        // visible, while hasMore is true and no page is loading, requests the next page.
        snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }.collect { lastIndex ->
            if (lastIndex >= allProductsDisplayProducts.size - 5 && state.hasMore && !state.isLoadingMore) {
                viewModel.loadNextPage()
            }
        }
    }

    // Picking an area in the header writes it to DeliveryAreaStore and updates the local state, so
    // the header shows the new area at once.
    Scaffold(
        topBar = {
            MitatraHeader(
                onMenuClick = onMenuClick,
                onProfileClick = onRequestClick,
                currentArea = currentDeliveryArea,
                availableAreas = availableDeliveryAreas,
                onAreaSelected = { area ->
                    DeliveryAreaStore.select(context, area)
                    currentDeliveryArea = area
                }
            )
        },
        bottomBar = bottomNav
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Placeholders appear only when loading with nothing to show, so cached products
                // suppress the skeleton. The error branch comes next. Because the display list
                // falls back to state.products when an error is set, the error view replaces any
                // cached products.
                if (state.isLoading && allProductsDisplayProducts.isEmpty()) {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState,
                        contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(22.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // maxLineSpan makes the title take a whole row of the two-column grid.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            AllProductsSectionHeader(title ?: if (initialCategoryId == null) "All Products" else "Products")
                        }
                        // Three passes add six placeholder cells, which fill three rows of small
                        // and large pairs.
                        repeat(3) {
                            item { LoadingPlaceholderSmall() }
                            item { LoadingPlaceholderLarge() }
                        }
                    }
                } else if (state.error != null) {
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "Couldn't load products"
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = state.error ?: "",
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            // Retry calls loadProducts rather than initializeForEntry, so the
                            // entry arguments are not passed again from here.
                            Button(
                                onClick = { viewModel.loadProducts() }
                            ) {
                                RetryButtonContent()
                            }
                        }
                    }
                } else if (allProductsDisplayProducts.isEmpty() && initializedQueryKey && !state.isLoading) {
                    // This view is shown only after initialization has run and loading has
                    // stopped, so an empty first frame does not flash this message.
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No products found"
                        )
                    }
                } else {
                    // weight(1f) lets the grid take the Column's remaining height.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.weight(1f),
                        state = lazyListState,
                        contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(22.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            AllProductsSectionHeader(title ?: if (initialCategoryId == null) "All Products" else "Products")
                        }
                        // Items are keyed by product id, so cells keep their identity when pages
                        // are appended. Ids must be unique across the whole list, because the lazy
                        // grid rejects duplicate keys.
                        items(
                            count = allProductsDisplayProducts.size,
                            key = { index -> allProductsDisplayProducts[index].id },
                            contentType = { "product" }
                        ) { index ->
                            ProductItem(allProductsDisplayProducts[index], onProductClick, cartViewModel)
                        }
                        // While a next page loads, a full-width footer is added as the last grid
                        // item.
                        if (state.isLoadingMore) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                LoadingMoreFooter()
                            }
                        }
                    }
                }
            }
            // Floating cart summary
            CartFloatingSummary(
                cart = cartState.cart,
                onClick = onCartClick,
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
    }
}

/**
 * Draws the grid title as centred bold text above a 64 by 4 dp bar in the primary colour.
 * RoundedCornerShape(50) is a percentage of the bar's size, which rounds its ends fully.
 */
@Composable
private fun AllProductsSectionHeader(title: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .width(64.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.primary)
        )
    }
}
