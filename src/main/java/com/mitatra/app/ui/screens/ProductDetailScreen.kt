/*
 * Shows one product's detail page, with an image gallery, price, stock, variation chips, quantity,
 * buy buttons, description and review tabs, recommendations and a floating cart summary. Data
 * comes from the StateFlows of three view models, which are collected as Compose state, so every
 * change in them recomposes the page. User input goes back to ProductDetailViewModel for
 * attributes, quantity and reviews, and to CartViewModel for adding items. Local remembered state
 * is keyed on productId, so it resets when another product opens. The private composables below it
 * hold no state of their own and only render the values and callbacks they are given.
 */
package com.mitatra.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.mitatra.app.data.local.RecentlyViewedStore
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.ProductReview
import com.mitatra.app.data.model.ProductVariation
import com.mitatra.app.ui.components.CartFloatingSummary
import com.mitatra.app.ui.components.ProductCard
import com.mitatra.app.ui.components.ProductCarouselSkeleton
import com.mitatra.app.util.HtmlTextDecoder
import com.mitatra.app.viewmodel.AuthViewModel
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.ProductDetailViewModel

/**
 * Entry point for one product. The cart view model is passed in, while the detail and auth view
 * models default to instances scoped by viewModel(). The back, cart and product-selection
 * callbacks leave navigation to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailScreen(
    productId: Int,
    cartViewModel: CartViewModel,
    onBack: () -> Unit,
    onGoToCart: () -> Unit,
    onSelectProduct: (Int) -> Unit = {},
    viewModel: ProductDetailViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val cartState by cartViewModel.uiState.collectAsState()
    val authState by authViewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Guards against firing several add-to-cart requests at once
    var adding by remember(productId) { mutableStateOf(false) }
    // Kept as the MutableIntState object, not delegated, so it can be handed to ItemImageContent.
    // imageIndex below reads the same state by delegation. Keying on productId resets it to the
    // first image for each product.
    val selectedImage = remember(productId) { mutableIntStateOf(0) }
    val imageIndex by selectedImage
    var selectedTab by remember(productId) { mutableIntStateOf(0) }

    // Runs once per productId, not on every recomposition, and is relaunched when the id changes,
    // for example after a recommendation is chosen. Each run reloads the product and records the
    // id in RecentlyViewedStore.
    LaunchedEffect(productId) {
        viewModel.loadProduct(productId)
        RecentlyViewedStore.add(context, productId)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.product?.name ?: "Product") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                actions = {
                    state.product?.let { product ->
                        IconButton({
                            // Plain-text share of the product name and permalink on two lines,
                            // shown through the system chooser.
                            val share = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, "${product.name}\n${product.permalink}"); }
                            context.startActivity(Intent.createChooser(share, "Share product"))
                        }) { Icon(Icons.Default.Share, "Share") }
                    }
                }
            )
        }
    ) { padding ->
        val product = state.product
        // While loading, or while no product is available, a set error message replaces the
        // spinner. Returning early from the Scaffold content keeps the rest of the page from
        // running with a null product.
        if (state.isLoading || product == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                state.error?.let { Text(it) } ?: CircularProgressIndicator()
            }
            return@Scaffold
        }

        // The outer Box lets the cart summary sit over the scrolling column without scrolling with
        // it.
        Box(Modifier.fillMaxSize()) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
            ) {
                // An out-of-range index falls back to the first image. With no images at all,
                // AsyncImage receives null.
                val image = product.images.getOrNull(imageIndex)?.src ?: product.images.firstOrNull()?.src
                AsyncImage(
                    image,
                    product.name,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(330.dp)
                        .background(MaterialTheme.colorScheme.surface)
                )
                // The thumbnail row and dot indicator appear only when there are at least two
                // images.
                if (product.images.size > 1) {
                    // Remembered per product and per state holder, so the same thumbnail renderer
                    // is reused across recompositions.
                    val thumbnails = remember(product, selectedImage) { ItemImageContent(product.images.indices.toList(), product, selectedImage) }
                    LazyRow(
                        Modifier.padding(vertical = 12.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each thumbnail is rendered with the LazyItemScope receiver and its image
                        // index.
                        items(product.images.size) { index -> thumbnails(this, index) }
                    }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 2.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // One dot per image. The dot for the current image is drawn 18dp wide in
                        // the primary colour; the others are 7dp circles.
                        product.images.indices.forEach { index ->
                            Box(
                                Modifier
                                    .padding(horizontal = 3.dp)
                                    .size(width = if (index == imageIndex) 18.dp else 7.dp, height = 7.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(
                                        if (index == imageIndex) MaterialTheme.colorScheme.primary
                                        else MaterialTheme.colorScheme.outlineVariant
                                    )
                            )
                        }
                    }
                }

                Column(Modifier.padding(horizontal = 16.dp)) {
                    Spacer(Modifier.height(24.dp))
                    Text(
                        text = product.name,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(8.dp))
                    // The selected variation's prices, when present, override the product's own
                    // prices.
                    PriceBlock(product, state.selectedVariation)
                    Spacer(Modifier.height(10.dp))
                    Text(
                        if (product.isInStock) "In stock" else "Out of stock",
                        color = if (product.isInStock) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.Medium
                    )

                    // Variation controls appear only for products that have variations. The hint
                    // stays visible until the view model resolves selectedVariation from the
                    // chosen attributes.
                    if (product.variations.isNotEmpty()) {
                        Spacer(Modifier.height(20.dp))
                        // Remembered on viewModel so the chips keep the same callback instance
                        // across recompositions.
                        VariationSelectors(product, state.selectedAttributes, remember(viewModel) { SelectAttributeAction(viewModel) })
                        if (state.selectedVariation == null) {
                            Spacer(Modifier.height(8.dp))
                            Text("Select all options to continue.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                    }

                    Spacer(Modifier.height(18.dp))
                    QuantitySelector(state.quantity, remember(viewModel) { SetQuantityAction(viewModel) })

                    Spacer(Modifier.height(18.dp))
                    // Buying needs stock, purchasability and, for variable products, a resolved
                    // variation. For example, an in-stock variable product with only one of two
                    // attributes chosen gives false.
                    val canBuy = product.isInStock && product.isPurchasable && (product.variations.isEmpty() || state.selectedVariation != null)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        OutlinedButton(
                            onClick = {
                                if (!adding) {
                                    adding = true
                                    // The completion callback clears the flag whatever the
                                    // outcome, so the button re-enables after a failure as well.
                                    // Add to cart stays on this page.
                                    cartViewModel.addToCart(product.id, state.quantity, viewModel.addToCartVariation()) { adding = false }
                                }
                            },
                            enabled = canBuy && !adding,
                            modifier = Modifier.weight(1f).height(52.dp)
                        ) { Text("Add to cart") }
                        // Shares the same adding flag as Add to cart, so a pending request from
                        // either button disables both.
                        Button(
                            onClick = {
                                if (!adding) {
                                    adding = true
                                    // Same request as Add to cart, but it navigates to the cart
                                    // only when the add succeeds.
                                    cartViewModel.addToCart(product.id, state.quantity, viewModel.addToCartVariation()) { success ->
                                        adding = false
                                        if (success) onGoToCart()
                                    }
                                }
                            },
                            enabled = canBuy && !adding,
                            modifier = Modifier.weight(1f).height(52.dp)
                        ) { Text("Buy now") }
                    }

                    Spacer(Modifier.height(24.dp))
                    TabRow(selectedTabIndex = selectedTab) {
                        Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Description") })
                        // The label shows the count of loaded reviews, for example "Reviews (3)".
                        Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Reviews (${state.reviews.size})") })
                    }
                    Spacer(Modifier.height(16.dp))
                    if (selectedTab == 0) {
                        // Falls back from the full description to the short description and then
                        // to a fixed message. Whichever is chosen is converted from HTML to plain
                        // text.
                        Text(HtmlTextDecoder.htmlToPlainText(product.description ?: product.shortDescription ?: "No description available."), style = MaterialTheme.typography.bodyLarge)
                        // The SKU line is shown only for a non-null, non-blank SKU.
                        product.sku?.takeIf { it.isNotBlank() }?.let { Spacer(Modifier.height(12.dp)); Text("SKU: ${product.sku}", style = MaterialTheme.typography.bodyMedium) }
                    } else {
                        // The section gets plain values plus remembered setters. Submitting calls
                        // the view model with this product's id.
                        ReviewsSection(state.reviews, state.isLoadingReviews, authState.isLoggedIn, authState.loggedInName.orEmpty(), viewModel.getReviewerEmail(), state.reviewText, state.reviewRating, state.isSubmittingReview, state.reviewError, remember(viewModel) { SetReviewTextAction(viewModel) }, remember(viewModel) { SetReviewRatingAction(viewModel) }) { viewModel.submitReview(product.id) }
                    }

                    Spacer(Modifier.height(30.dp))
                    Text("You may like", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(12.dp))
                    // A skeleton shows while recommendations load. An empty list shows nothing
                    // under the heading.
                    if (state.isLoadingRecommendations) ProductCarouselSkeleton()
                    else if (state.recommendations.isNotEmpty()) {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(end = 4.dp)) {
                            items(state.recommendations.size) { index ->
                                val recommended = state.recommendations[index]
                                ProductCard(
                                    product = recommended,
                                    onClick = remember(onSelectProduct, recommended) { ProductClickAction(onSelectProduct, recommended) },
                                    onAddToCart = remember(cartViewModel, recommended) { AddToCartAction(cartViewModel, recommended) },
                                    onAddToCartVariation = remember(cartViewModel, recommended) { AddToCartWithVariationAction(cartViewModel, recommended) },
                                    modifier = Modifier.width(172.dp)
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(96.dp))
                }
            }
            // Drawn after the column inside the Box, so it sits on top of the content, aligned to
            // the vertical centre of the end edge.
            CartFloatingSummary(cartState.cart, onGoToCart, Modifier.align(Alignment.CenterEnd))
        }
    }
}

@Composable
private fun PriceBlock(product: Product, variation: ProductVariation?) {
    // Each price field falls back to the product's value on its own, so a variation with a price
    // but no regular price still uses the product's regular price.
    val price = variation?.price ?: product.prices.price
    val regularPrice = variation?.regularPrice ?: product.prices.regularPrice
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(product.prices.formatted(price), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        // Prices arrive as strings and are compared numerically, with unparsable values treated as
        // 0.0. For example, regular "25.00" against price "19.99" shows a struck-through 25.00
        // next to 19.99, while equal prices show only one.
        if ((regularPrice.toDoubleOrNull() ?: 0.0) > (price.toDoubleOrNull() ?: 0.0)) {
            Spacer(Modifier.width(10.dp))
            Text(product.prices.formatted(regularPrice), color = MaterialTheme.colorScheme.onSurfaceVariant, textDecoration = TextDecoration.LineThrough)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VariationSelectors(product: Product, selected: Map<String, String>, onSelect: (String, String) -> Unit) {
    // Gathers attributes from every variation, groups them by attribute name in order of first
    // appearance, and removes duplicate values for the chips. For example, variations [Color=Red,
    // Size=M] and [Color=Red, Size=L] give Color: Red and Size: M, L.
    val attributes = product.variations.flatMap { it.attributes }.groupBy { it.name }
    attributes.forEach { (name, values) ->
        Text(name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A chip is selected when the map holds exactly this value for the name. Tapping only
            // reports the choice; any change of selection is decided by the callback's owner.
            values.map { it.value }.distinct().forEach { value ->
                FilterChip(
                    selected = selected[name] == value,
                    onClick = { onSelect(name, value) },
                    label = { Text(value) }
                )
            }
        }
        Spacer(Modifier.height(14.dp))
    }
}

@Composable
private fun QuantitySelector(quantity: Int, setQuantity: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text("Quantity", style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Sends the current quantity minus or plus one. No bounds are applied here, so any
            // limit has to come from the setQuantity callback.
            OutlinedIconButton({ setQuantity(quantity - 1) }) { Text("-") }
            Text(quantity.toString(), modifier = Modifier.padding(horizontal = 18.dp), style = MaterialTheme.typography.titleMedium)
            OutlinedIconButton({ setQuantity(quantity + 1) }) { Text("+") }
        }
    }
}

@Composable
private fun ReviewsSection(
    reviews: List<ProductReview>,
    loading: Boolean,
    loggedIn: Boolean,
    loggedInName: String,
    reviewerEmail: String,
    reviewText: String,
    reviewRating: Int,
    submitting: Boolean,
    reviewError: String?,
    setReviewText: (String) -> Unit,
    setReviewRating: (Int) -> Unit,
    submitReview: () -> Unit
) {
    // While reviews load, only the spinner is shown: no summary, form or list.
    if (loading) { CircularProgressIndicator(); return }
    // Mean of the review ratings. For example, ratings 5, 4 and 4 give 4.333…, shown as "4.3 / 5 •
    // 3 reviews". Exactly one review drops the plural "s".
    val avg = if (reviews.isEmpty()) 0.0 else reviews.map { it.rating }.average()
    Text(if (reviews.isEmpty()) "No reviews yet" else "${"%.1f".format(avg)} / 5  •  ${reviews.size} review${if (reviews.size == 1) "" else "s"}", fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(14.dp))
    // Only logged-in users see the review form; others see a login hint in its place.
    if (loggedIn) {
        Text("Write a review", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            (1..5).forEach { star ->
                TextButton(onClick = { setReviewRating(star) }) {
                    // Star n sets the rating to n, and stars up to the current rating are filled.
                    // A rating of 0 shows five hollow stars.
                    Text(if (star <= reviewRating) "★" else "☆", fontSize = MaterialTheme.typography.titleLarge.fontSize)
                }
            }
        }
        OutlinedTextField(reviewText, setReviewText, Modifier.fillMaxWidth(), label = { Text("Your review") }, minLines = 3, shape = RoundedCornerShape(14.dp))
        reviewError?.let { Spacer(Modifier.height(5.dp)); Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Spacer(Modifier.height(8.dp))
        // Enabled only when no submission is in progress, the text is not blank and a rating from
        // 1 to 5 is chosen. While submitting, a small spinner replaces the label.
        Button(onClick = submitReview, enabled = !submitting && reviewText.isNotBlank() && reviewRating in 1..5, modifier = Modifier.fillMaxWidth()) {
            if (submitting) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Submit review")
        }
        Spacer(Modifier.height(18.dp))
    } else {
        Text("Log in to write a review.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(16.dp))
    }
    reviews.forEach { review ->
        Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
            // Reviews without a reviewer name are shown as "Customer".
            Text(review.reviewer ?: "Customer", fontWeight = FontWeight.SemiBold)
            // Filled and hollow counts are each clamped to 0..5. A rating of 3 gives ★★★☆☆, 7
            // gives five filled stars, and −2 gives five hollow stars.
            Text("★".repeat(review.rating.coerceIn(0, 5)) + "☆".repeat((5 - review.rating).coerceIn(0, 5)), color = MaterialTheme.colorScheme.primary)
            // Review text may hold HTML. A null review becomes an empty string before decoding.
            Text(HtmlTextDecoder.htmlToPlainText(review.review.orEmpty()), style = MaterialTheme.typography.bodyMedium)
        }
        HorizontalDivider()
    }
}
