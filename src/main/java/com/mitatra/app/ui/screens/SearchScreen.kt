/*
 * Renders a product search screen that switches between a small grid of suggested products and a
 * live results list, based on the state flows of a search view model and a cart view model.
 * SearchScreen collects both states, sends each keystroke to the search view model and uses the
 * isActiveSearch flag to pick RandomProducts or LiveResults, while the cart summary floats over
 * both. Suggested-product cards keep their own add-to-cart state and call back into the cart view
 * model, opening a variation picker when the product has options. LiveResults shows at most four
 * matches and hands the trimmed query to onViewMore for the rest.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.MitatraProductSkeletonCard
import com.mitatra.app.ui.components.CartFloatingSummary
import com.mitatra.app.ui.components.SearchRecommendationCard
import com.mitatra.app.ui.components.VariationPickerDialog
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.SearchViewModel
import kotlinx.coroutines.launch

/**
 * Screen entry point; all visible search and cart data comes from the two collected view model
 * states, and navigation is delegated to the callback parameters.
 */
@Composable
fun SearchScreen(
    initialQuery: String = "",
    cartViewModel: CartViewModel,
    onProductClick: (Int) -> Unit,
    onCartClick: () -> Unit,
    onViewMore: (String) -> Unit,
    bottomNav: @Composable () -> Unit,
    viewModel: SearchViewModel = viewModel()
) {
    // Both states are collected as Compose state, so any emission from either view model
    // recomposes the whole screen, including the floating cart summary.
    val ui by viewModel.uiState.collectAsState()
    val cartUi by cartViewModel.uiState.collectAsState()
    val focusManager = LocalFocusManager.current

    // Keyed on initialQuery, so this runs on first composition and again only when the caller
    // passes a different query. The blank check and the comparison with the current query stop it
    // from wiping or resending a query the view model already holds, for example when the screen
    // is recomposed with the same argument.
    LaunchedEffect(initialQuery) {
        if (initialQuery.isNotBlank() && ui.query != initialQuery) viewModel.onQueryChanged(initialQuery)
    }

    // The scaffold padding goes on the outer Box, so both the column and the cart summary aligned
    // to BottomEnd stay above the bottom navigation bar instead of under it.
    Scaffold(bottomBar = bottomNav, containerColor = MaterialTheme.colorScheme.background) { padding ->
        // overlay the floating cart summary ABOVE the bottom nav
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(8.dp))

            // Every keystroke goes straight to the view model through onValueChange, so the IME
            // search action only has to clear focus to dismiss the keyboard; it does not start a
            // search itself.
            SearchInput(
                query = ui.query,
                onValueChange = viewModel::onQueryChanged,
                onClear = viewModel::clearSearch,
                onSearch = { focusManager.clearFocus() }
            )

            Spacer(Modifier.height(20.dp))

            Text(
                "আপনি কি খুঁজছেন?",
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(10.dp))

            Text(
                "যেকোনো পণ্যের নাম লিখে খুঁজে নিন আপনার পছন্দের পণ্যটি",
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                lineHeight = 25.sp
            )

            Spacer(Modifier.height(18.dp))

            // Only one of the two sections is composed at a time, chosen by the view model's
            // isActiveSearch flag rather than by the query text.
            if (!ui.isActiveSearch) {
                RandomProducts(
                    products = ui.randomProducts,
                    isLoading = ui.isLoadingRandom,
                    onProductClick = onProductClick,
                    cartViewModel = cartViewModel
                )
            } else {
                LiveResults(
                    results = ui.results,
                    isSearching = ui.isSearching,
                    error = ui.error,
                    query = ui.query,
                    onProductClick = onProductClick,
                    onViewMore = onViewMore
                )
            }
        }
            // Placed after the Column inside the Box, so it is drawn on top of the scrolling
            // content.
            CartFloatingSummary(
                cart = cartUi.cart,
                onClick = onCartClick,
                modifier = Modifier.align(Alignment.BottomEnd).padding(bottom = 10.dp)
            )
        }
    }
}

/**
 * Stateless pill-shaped search field; the query is owned by the caller, and the clear button and
 * placeholder both depend on whether that query is empty.
 */
@Composable
private fun SearchInput(
    query: String,
    onValueChange: (String) -> Unit,
    onClear: () -> Unit,
    onSearch: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(30.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
    ) {
        Row(
            modifier = Modifier
                .height(58.dp)
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "Search",
                modifier = Modifier.size(30.dp)
            )

            Spacer(Modifier.width(12.dp))

            BasicTextField(
                value = query,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                textStyle = LocalTextStyle.current.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 17.sp
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                singleLine = true,
                decorationBox = { innerTextField ->
                    if (query.isEmpty()) {
                        // Drawn before innerTextField in the same decoration box, so the hint sits
                        // under the cursor and disappears as soon as one character is typed.
                        Text(
                            "Search for products, brands & more",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp,
                            maxLines = 1
                        )
                    }
                    innerTextField()
                }
            )

            // The clear button is only composed for a non-empty query, so clearing can never be
            // triggered on an already empty field.
            if (query.isNotEmpty()) {
                IconButton(onClick = onClear) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Clear search",
                        modifier = Modifier
                            .size(30.dp)
                            .background(MaterialTheme.colorScheme.onSurface, CircleShape)
                            .padding(5.dp),
                        tint = MaterialTheme.colorScheme.surface
                    )
                }
            }
        }
    }
}

/**
 * Shows at most four suggested products, in three exclusive states checked in order: loading shows
 * two skeleton cards, an empty list while not loading shows a message, and otherwise the grid is
 * shown.
 */
@Composable
private fun RandomProducts(
    products: List<Product>,
    isLoading: Boolean,
    onProductClick: (Int) -> Unit,
    cartViewModel: CartViewModel
) {
    // The early return keeps the grid from composing while loading, even when an older product
    // list is still present.
    if (isLoading) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            MitatraProductSkeletonCard(Modifier.weight(1f))
            MitatraProductSkeletonCard(Modifier.weight(1f))
        }
        return
    }

    // Reached only after loading has finished, so an empty list here means no products are
    // available, not that they are still on the way.
    if (products.isEmpty()) {
        Text("পণ্য লোড করা যাচ্ছে না", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        return
    }

    // The Box fills the remaining height and aligns its content to the bottom, so the grid sits at
    // the bottom of the space left under the headings.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        contentAlignment = Alignment.BottomCenter
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With two fixed columns and take(4), the grid shows at most two rows. Keying by
            // product id keeps each card's remembered state tied to its product when the list
            // changes. The simple add path names the callback onResult, while the variation path
            // passes the variation list and callback by position.
            items(products.take(4), key = { it.id }) { p ->
                CompactSearchProductCard(
                    product = p,
                    onClick = { onProductClick(p.id) },
                    onAddToCart = { quantity, onComplete -> cartViewModel.addToCart(p.id, quantity, onResult = onComplete) },
                    onAddWithVariations = { quantity, variations, onComplete ->
                        cartViewModel.addToCart(p.id, quantity, variations, onComplete)
                    }
                )
            }
        }
    }
}

/**
 * Compact product card with its own add-to-cart state machine. A product without options or
 * variations is added directly with quantity 1; one with preloaded variations opens the picker at
 * once; one with options but no variations first loads them in a coroutine, then opens the picker.
 */
@Composable
internal fun CompactSearchProductCard(
    product: Product,
    onClick: () -> Unit,
    onAddToCart: (Int, (Boolean) -> Unit) -> Unit,
    onAddWithVariations: (Int, List<CartVariationAttribute>, (Boolean) -> Unit) -> Unit
) {
    // All state holders are keyed on product.id, so if the same card slot is given a different
    // product, its spinner, success mark and dialog state start fresh instead of carrying over.
    val isAddingToCart = remember(product.id) { mutableStateOf(false) }
    val isInCartSuccess = remember(product.id) { mutableStateOf(false) }
    // Kept separate from showVariationDialog: dismissing the dialog only clears the flag, so this
    // product reference stays set after the dialog closes.
    val selectedProductForVariation = remember(product.id) { mutableStateOf<Product?>(null) }
    val showVariationDialog = remember(product.id) { mutableStateOf(false) }
    val isLoadingVariations = remember(product.id) { mutableStateOf(false) }
    // The context and coroutine scope exist only for the path that loads variations before the
    // picker opens; the scope is tied to this card's composition.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        shadowElevation = 1.dp
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Product Image
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.75f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.background)
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {
                // Uses the first image's src and falls back to that same image's thumbnail when
                // src is null; if the product has no images the model is null.
                AsyncImage(
                    model = product.images.firstOrNull()?.src ?: product.images.firstOrNull()?.thumbnail,
                    contentDescription = product.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(7.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(Modifier.height(5.dp))

            // Product Name
            Text(
                text = product.name,
                modifier = Modifier.clickable(onClick = onClick),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(Modifier.height(2.dp))

            // Price
            Text(
                text = product.prices.formatted(product.prices.price),
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(5.dp))

            // Add to Cart Button
            OutlinedButton(
                onClick = {
                    if (!isAddingToCart.value && !isLoadingVariations.value) {
                        // First branch: no options and no variations, so the product is added with
                        // quantity 1. The spinner flag is set before the call and cleared in the
                        // callback whether the add succeeds or fails; only a success sets the
                        // Added mark.
                        if (!product.hasOptions && product.variations.isEmpty()) {
                            isAddingToCart.value = true
                            onAddToCart(1) { success ->
                                isAddingToCart.value = false
                                if (success) isInCartSuccess.value = true
                            }
                        } else if (product.variations.isNotEmpty()) {
                            // Variations are already on the product, so the picker can open
                            // immediately with this product and no loading step.
                            selectedProductForVariation.value = product
                            showVariationDialog.value = true
                        } else {
                            // Options exist but no variations were loaded, so the Loading label is
                            // shown and the three state holders are passed on; that call is what
                            // later sets the product for the picker and opens it.
                            isLoadingVariations.value = true
                            // Opens the variation picker once the product's options are ready
                            coroutineScope.launch {
                                loadCompactVariation(context, product, selectedProductForVariation, showVariationDialog, isLoadingVariations)
                            }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(31.dp),
                enabled = product.isInStock && product.isPurchasable && !isAddingToCart.value,
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary),
                contentPadding = PaddingValues(horizontal = 4.dp)
            ) {
                // While an add is in progress the label is replaced by a small spinner, and the
                // button is disabled by the enabled condition above.
                if (isAddingToCart.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(15.dp),
                        color = MaterialTheme.colorScheme.secondary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = when {
                            // The order of the branches sets priority: loading beats the success
                            // mark, and the success mark beats the product-type label. For
                            // example, a product with options that was added through the picker
                            // then shows ✓ Added instead of Choose Variation, and nothing in this
                            // card ever resets that mark.
                            isLoadingVariations.value -> "Loading…"
                            isInCartSuccess.value -> "✓ Added"
                            !product.hasOptions && product.variations.isEmpty() -> "Add to Cart"
                            else -> "Choose Variation"
                        },
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.secondary,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Show variation dialog if needed
        if (selectedProductForVariation.value != null && showVariationDialog.value) {
            // The dialog stays open while the add runs and after a failed add, so the user can
            // retry; it is closed only on success or when the user dismisses it.
            VariationPickerDialog(
                product = selectedProductForVariation.value!!,
                onDismiss = { showVariationDialog.value = false },
                onConfirm = { selectedVariations ->
                    isAddingToCart.value = true
                    onAddWithVariations(1, selectedVariations) { success ->
                        isAddingToCart.value = false
                        // On failure only the spinner flag is cleared, so the dialog remains
                        // visible with the same product selected.
                        if (success) {
                            isInCartSuccess.value = true
                            showVariationDialog.value = false
                        }
                    }
                }
            )
        }
    }
}

/**
 * Shows live results for the current query, giving one message or preview for each state, at most
 * four result cards, and a view-more button when more results exist.
 */
@Composable
private fun LiveResults(
    results: List<Product>,
    isSearching: Boolean,
    error: String?,
    query: String,
    onProductClick: (Int) -> Unit,
    onViewMore: (String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.size(28.dp)
            )
            Spacer(Modifier.width(10.dp))
            Text("Search Results", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.height(12.dp))

        // The results area is held between 56 and 250 dp tall, so switching between a one-line
        // message, the skeleton row and up to four cards changes the layout height only within
        // that range.
        Box(
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp, max = 250.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The branches are checked in order and only the first match is shown, so a short
            // query hides any searching, error or result state.
            when {
                // Trims before counting, so a query of " a " has length 1 and shows the hint even
                // if older results are still in the list.
                query.trim().length < 2 -> {
                    Text("আরও একটু লিখুন — অন্তত ২টি অক্ষর দিন", modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // While searching, two skeleton cards stand in for the results, and the view-more
                // button below is also hidden.
                isSearching -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        MitatraProductSkeletonCard(Modifier.weight(1f))
                        MitatraProductSkeletonCard(Modifier.weight(1f))
                    }
                }
                error != null -> {
                    Text("Search failed. Please try again.", modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                results.isEmpty() -> {
                    Text("No products found for “$query”", modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                else -> {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                        // Only the first four results are rendered here; anything beyond that is
                        // reached through the view-more button.
                        results.take(4).forEach { p -> SearchRecommendationCard(product = p, onClick = { onProductClick(p.id) }) }
                    }
                }
            }
        }

        // The button needs more results than the 4 listed above and is hidden while searching or
        // after an error. For example, with 5 results only 4 are listed, and the button hands off
        // the rest.
        if (!isSearching && error == null && results.size > 4) {
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = { onViewMore(query.trim()) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = MaterialTheme.colorScheme.secondary
                )
            ) { Text("সব ফলাফল দেখুন", fontWeight = FontWeight.Bold) }
        }
    }
}
