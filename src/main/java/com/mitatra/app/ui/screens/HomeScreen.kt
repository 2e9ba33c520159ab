/*
 * Builds the start screen as one lazy column of keyed sections, each drawn from the state flow of
 * HomeViewModel, while the cart's state flow feeds only the floating summary. Delivery areas live
 * in local state seeded from DeliveryAreaStore and written back when the header picks one. A
 * scroll watcher over the column's lazy list state asks the view model for more "just for you"
 * items, and the item content objects for categories and product rows are remembered so they are
 * rebuilt only when their inputs change. HomeProductSection, HomeSectionTitle and HomeHeroSlider
 * draw the repeated pieces of the column.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.mitatra.app.MitatraImageLoader
import com.mitatra.app.data.model.Category
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.CartFloatingSummary
import com.mitatra.app.ui.components.JustForYouSkeleton
import com.mitatra.app.ui.components.LoadingMoreFooter
import com.mitatra.app.ui.components.MitatraHeader
import com.mitatra.app.ui.components.ProductCarouselSkeleton
import com.mitatra.app.ui.components.RetryButtonContent
import com.mitatra.app.util.AppConfig
import com.mitatra.app.util.DeliveryAreaStore
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.HomeViewModel
import kotlinx.coroutines.delay

/**
 * The start screen: hero slides, quick categories, the product sections of [HomeViewModel] and
 * "just for you", which pages in as the list nears its end. Categories are reported by id.
 */
@Composable
fun HomeScreen(
    cartViewModel: CartViewModel,
    onProductClick: (Int) -> Unit,
    onCategorySelected: (Int) -> Unit,
    onOnSaleClick: () -> Unit,
    onAllCategoriesClick: () -> Unit,
    onCartClick: () -> Unit,
    onMenuClick: () -> Unit,
    onRequestClick: () -> Unit,
    bottomNav: @Composable () -> Unit,
    viewModel: HomeViewModel = viewModel()
) {
    // Each new value of either flow recomposes the screen; the cart state is read only by the
    // floating summary at the bottom.
    val state by viewModel.uiState.collectAsState()
    val cartState by cartViewModel.uiState.collectAsState()
    val listState = rememberLazyListState()

    val context = LocalContext.current
    // Stored values show at once; the launched sync below replaces them when it finishes.
    var currentDeliveryArea by remember { mutableStateOf(DeliveryAreaStore.selected(context)) }
    var availableDeliveryAreas by remember { mutableStateOf(DeliveryAreaStore.cached(context)) }
    // Keyed on Unit, the sync runs once each time the screen enters composition and is cancelled
    // if it leaves first. The selection is read again after the sync so both values come from the
    // store as it stands after it.
    LaunchedEffect(Unit) {
        availableDeliveryAreas = DeliveryAreaStore.sync(context)
        currentDeliveryArea = DeliveryAreaStore.selected(context)
    }

    // Each change of the last visible index is paired with the list's total; only pairs within the
    // last three items pass the filter, and each one that does asks for the next page.
    LaunchedEffect(listState) {
        // Keyed on listState, the collector starts once for this list and stops with the screen;
        // snapshotFlow emits only when the last visible index changes, and an empty list counts as
        // index 0.
        FilteredFlow(
            IndexTotalFlow(snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }, listState)
        ).collect(LoadMoreCollector(viewModel))
    }

    // Rows of two; a lone last product keeps half the row (see HomeProductRowItem).
    val justForYouRows = remember(state.justForYou) { state.justForYou.chunked(2) }
    // Remembered on its inputs, the row content is rebuilt only when the rows, the click callback
    // or the cart view model change; a caller that passes a new lambda on each recomposition
    // rebuilds it every time.
    val justForYouRow = remember(justForYouRows, onProductClick, cartViewModel) {
        HomeProductRowItem(justForYouRows, onProductClick, cartViewModel)
    }
    val quickCategoryItem = remember(state.quickCategories, onCategorySelected) {
        FeaturedCategoryItemContent(state.quickCategories, onCategorySelected, 84.dp)
    }

    // Choosing an area writes it to the store first and then to local state, so the header shows
    // the new area at once without waiting for a sync.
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
                .fillMaxSize()
        ) {
            // The Scaffold's padding is applied to the Box around this column, so the list scrolls
            // between the header and the bottom bar; 18 dp separates every section.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The error stays above the sections, so whatever did load is still shown.
                state.error?.let { error ->
                    item(key = "error") {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(text = "Couldn't load everything")
                            Text(text = error, style = MaterialTheme.typography.bodyMedium)
                            Spacer(modifier = Modifier.height(8.dp))
                            // Retry reloads the whole home screen; the error item stays for as
                            // long as state.error is non-null.
                            Button(onClick = { viewModel.loadHome() }) {
                                RetryButtonContent()
                            }
                        }
                    }
                }
                // Fixed string keys keep each section's identity, so when the error item appears
                // or goes away above them the list keeps its place on the current section instead
                // of shifting by one.
                item(key = "hero") { HomeHeroSlider() }
                item(key = "categories") {
                    Column {
                        HomeSectionTitle("Categories", onSeeAll = onAllCategoriesClick)
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The key helper turns an index into that category's id; ids must be
                            // unique in the row, as lazy lists reject a repeated key.
                            items(
                                count = state.quickCategories.size,
                                key = FeaturedCategoriesItemKey({ (it as Category).id }, state.quickCategories),
                                contentType = FeaturedCategoriesItemContentType(NoContentType, state.quickCategories)
                            ) { i -> quickCategoryItem(this, i) }
                        }
                    }
                }
                // isLoading is always false here, so an empty recently viewed list drops the whole
                // section and never shows the skeleton.
                item(key = "recentlyViewed") {
                    HomeProductSection("Recently Viewed", state.recentlyViewed, false, onProductClick, cartViewModel)
                }
                // See all appears only when the view model has a fresh produce category id; let
                // turns that id into a callback that opens it, and null leaves the title without
                // the link.
                item(key = "dailyNeeds") {
                    HomeProductSection(
                        "Daily Needs", state.dailyNeeds, state.isLoadingDaily, onProductClick, cartViewModel,
                        onSeeAll = state.freshProduceCategoryId?.let { id -> { onCategorySelected(id) } }
                    )
                }
                item(key = "onSale") {
                    HomeProductSection(
                        "On Sale", state.onSale, state.isLoadingSale, onProductClick, cartViewModel,
                        onSeeAll = onOnSaleClick
                    )
                }
                item(key = "newProducts") {
                    HomeProductSection(
                        "New Products", state.newProducts, state.isLoadingNew, onProductClick, cartViewModel,
                        isNewProducts = true
                    )
                }
                // Same pattern as Daily Needs, with the gift category id deciding whether the link
                // shows.
                item(key = "productWithGift") {
                    HomeProductSection(
                        "Products with Gift", state.productWithGift, state.isLoadingGift, onProductClick, cartViewModel,
                        onSeeAll = state.productWithGiftCategoryId?.let { id -> { onCategorySelected(id) } }
                    )
                }
                item(key = "justForYou") { HomeSectionTitle("Just for You") }
                // The skeleton sits under the title and above any rows already loaded, rather than
                // replacing them.
                if (state.isLoadingJustForYou) {
                    item(key = "justForYouLoading") { JustForYouSkeleton() }
                }
                // Keys are the first product id of each row; the view model drops repeated ids.
                items(
                    count = justForYouRows.size,
                    key = HomeItemKey({ ((it as List<*>).first() as Product).id }, justForYouRows),
                    contentType = HomeItemContentType(NoContentType, justForYouRows)
                ) { i -> justForYouRow(this, i) }
                // The footer needs existing items, so with an empty list only the skeleton above
                // can mark loading.
                if (state.isLoadingMore && state.justForYou.isNotEmpty()) {
                    item(key = "justForYouMore") { LoadingMoreFooter() }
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
 * A titled row of 172 dp product cards. While loading with nothing to show it draws the carousel
 * skeleton; once loaded, an empty section is left out altogether.
 */
@Composable
internal fun HomeProductSection(
    title: String,
    products: List<Product>,
    isLoading: Boolean,
    onProductClick: (Int) -> Unit,
    cartViewModel: CartViewModel,
    onSeeAll: (() -> Unit)? = null,
    isNewProducts: Boolean = false
) {
    // Worked case: Recently Viewed passes isLoading false, so with zero products the function
    // returns before anything is composed; Daily Needs with zero products and isLoadingDaily true
    // goes on to the skeleton.
    if (products.isEmpty() && !isLoading) return
    // addToCart reaches the carousel item twice, once as a three-argument lambda that passes
    // onResult by name and once as a method reference.
    val carouselItem = remember(products, onProductClick, cartViewModel, isNewProducts) {
        ProductCarouselItem(
            products,
            onProductClick,
            { id, quantity, onResult -> cartViewModel.addToCart(id, quantity, onResult = onResult) },
            cartViewModel::addToCart,
            isNewProducts
        )
    }
    Column {
        HomeSectionTitle(title, onSeeAll)
        // Past the early return, an empty list here means the section is still loading.
        if (products.isEmpty()) {
            ProductCarouselSkeleton()
        } else {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Every product shares the content type "product", so any card's composition can
                // be reused for another as the row scrolls; keys are the product ids.
                items(
                    count = products.size,
                    key = ProductCarouselKey({ it.id }, products),
                    contentType = ProductCarouselContentType({ "product" }, products)
                ) { i -> carouselItem(this, i) }
            }
        }
    }
}

/** Section title with an optional "See all" link at the end. */
@Composable
private fun HomeSectionTitle(title: String, onSeeAll: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, end = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the title take all space left after the link, which pushes See all to the
        // end of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        if (onSeeAll != null) {
            TextButton(onClick = onSeeAll) { Text("See all") }
        }
    }
}

/**
 * The two slides of AppConfig.HomeHero, turning every AUTOPLAY_MS. A slide opens its link only when
 * one is set; a blank title shows the fallback text.
 */
@Composable
private fun HomeHeroSlider() {
    // Each slide is four strings in the order url, title, subtitle, link; the destructuring in the
    // pager relies on that order.
    val slides = remember {
        with(AppConfig.HomeHero) {
            listOf(
                listOf(IMAGE_1_URL, IMAGE_1_TITLE, IMAGE_1_SUBTITLE, IMAGE_1_LINK),
                listOf(IMAGE_2_URL, IMAGE_2_TITLE, IMAGE_2_SUBTITLE, IMAGE_2_LINK)
            )
        }
    }
    val pagerState = rememberPagerState { slides.size }
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // The loop lives as long as the slider is composed and is cancelled with it.
    LaunchedEffect(pagerState) {
        while (true) {
            delay(AppConfig.HomeHero.AUTOPLAY_MS)
            // The page after the last wraps to the first: from page 1 of 2, (1 + 1) % 2 is 0. The
            // wait restarts after each animation, and a swipe by hand does not reset it.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % slides.size)
        }
    }
    HorizontalPager(
        state = pagerState,
        contentPadding = PaddingValues(horizontal = 14.dp),
        pageSpacing = 10.dp
    ) { page ->
        val (imageUrl, title, subtitle, link) = slides[page]
        // With a blank link the box is not clickable at all, so openUri is only ever called with a
        // non-blank value.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(MaterialTheme.colorScheme.primary)
                .clickable(enabled = link.isNotBlank()) { uriHandler.openUri(link) }
        ) {
            // The image is drawn first and the text column after it in the same Box, so the text
            // lies on top of the image at the bottom left.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                imageLoader = MitatraImageLoader.get(context)
            )
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp)
            ) {
                Text(
                    text = title.ifBlank { AppConfig.HomeHero.FALLBACK_TITLE },
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = subtitle.ifBlank { AppConfig.HomeHero.FALLBACK_SUBTITLE },
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
