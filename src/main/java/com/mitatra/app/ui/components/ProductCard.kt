/*
 * Renders one product tile: an image with optional NEW and discount badges, the name, prices, a
 * quantity stepper and an add-to-cart button. Per-card state lives in remember blocks keyed by
 * product.id, so it resets when the card is shown for a different product. The button takes one of
 * three paths: simple products go straight to onAddToCart, products with variations already loaded
 * open VariationPickerDialog, and products that have options but no variations are fetched through
 * StoreRepository first. Both add paths report back through a Boolean callback that clears the
 * spinner and, on success, switches the button to a checkmark.
 */
package com.mitatra.app.ui.components

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.mitatra.app.MitatraImageLoader
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun ProductCard(
    product: Product,
    onClick: () -> Unit,
    onAddToCart: (Int, (Boolean) -> Unit) -> Unit,
    onAddToCartVariation: ((Int, List<CartVariationAttribute>, (Boolean) -> Unit) -> Unit)? = null,
    modifier: Modifier = Modifier,
    isNewProductsSection: Boolean = false
) {
    // Quantity starts at 1, and the stepper never lets it fall below that. Keying every state on
    // product.id clears the quantity, checkmark and picker state when the same card slot is reused
    // for another product.
    var quantity by remember(product.id) { mutableStateOf(1) }
    var addedToCart by remember(product.id) { mutableStateOf(false) }
    var isAdding by remember(product.id) { mutableStateOf(false) }
    var variationProduct by remember(product.id) { mutableStateOf<Product?>(null) }
    var loadingVariation by remember(product.id) { mutableStateOf(false) }
    var showVariationPicker by remember(product.id) { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Prices arrive as strings, and anything that fails to parse becomes 0.0, so a bad regular
    // price simply disables the discount math below.
    val regularPrice = remember(product.id, product.prices.regularPrice) {
        product.prices.regularPrice.toDoubleOrNull() ?: 0.0
    }
    val price = remember(product.id, product.prices.price) {
        product.prices.price.toDoubleOrNull() ?: 0.0
    }
    // A sale needs both a salePrice value and a parsed price strictly below the regular price, so
    // equal prices never count as on sale.
    val isOnSale = remember(product.id, product.prices.salePrice, regularPrice, price) {
        product.prices.salePrice != null && price < regularPrice
    }
    // For example, regular 80.0 and price 60.0 give (20 / 80) * 100 = 25. The regularPrice > 0
    // check avoids dividing by zero when the regular price was missing or unparseable.
    val discount = remember(product.id, isOnSale, regularPrice, price) {
        if (isOnSale && regularPrice > 0) {
            (((regularPrice - price) / regularPrice) * 100).roundToInt()
        } else {
            0
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image area is 1.2 times as wide as it is tall, and tapping anywhere on it runs
        // onClick, just like tapping the name.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.2f)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
        ) {
            // Only the first image's thumbnail is requested. ContentScale.Fit keeps the whole
            // picture visible inside the box rather than cropping it.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(product.images.firstOrNull()?.thumbnail)
                    .crossfade(false)
                    .build(),
                contentDescription = product.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                imageLoader = MitatraImageLoader.get(context)
            )
            if (isNewProductsSection) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(MaterialTheme.colorScheme.primary)
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    Text(
                        text = "NEW",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // The badge also needs discount > 0. A sale under half a percent rounds to 0 and shows
            // no badge, even though the prices below still show a struck-through regular price.
            if (isOnSale && discount > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(50))
                        .background(MaterialTheme.colorScheme.secondary)
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "-$discount%",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // The name box has a fixed 46dp height and the text is limited to two ellipsized lines, so
        // every card stays the same height whatever the name length.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = product.name,
                modifier = Modifier.fillMaxWidth(),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(26.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When on sale, the struck-through regular price appears to the left of the bold
            // current price. Both strings go through product.prices.formatted.
            if (isOnSale) {
                Text(
                    text = product.prices.formatted(product.prices.regularPrice),
                    textDecoration = TextDecoration.LineThrough,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.width(6.dp))
            }
            Text(
                text = product.prices.formatted(product.prices.price),
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.titleMedium
            )
        }

        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Decrement stops at 1, so the quantity never reaches zero. Increment has no upper
            // bound.
            QuantityBox("-", onClick = {
                if (quantity > 1) quantity -= 1
            })
            // The middle box is disabled, so it only displays the count and gets no click
            // handling.
            QuantityBox(quantity.toString(), enabled = false)
            QuantityBox("+", onClick = {
                quantity += 1
            })
        }

        Spacer(Modifier.height(8.dp))
        // The click handler returns early while an add or fetch is running. The enabled flag only
        // covers isAdding, so that early return is what blocks a second tap during
        // loadingVariation.
        OutlinedButton(
            onClick = {
                if (isAdding || loadingVariation) return@OutlinedButton
                if (!product.hasOptions && product.variations.isEmpty()) {
                    // isAdding is set before the callback so the spinner shows and the button
                    // stays disabled until the caller reports back. On failure the flag clears and
                    // no checkmark appears.
                    isAdding = true
                    onAddToCart(quantity) { success ->
                        isAdding = false
                        if (success) addedToCart = true
                    }
                } else if (product.variations.isNotEmpty()) {
                    // When variations are already present, the product goes straight to the picker
                    // without a network fetch.
                    variationProduct = product
                    showVariationPicker = true
                } else {
                    // Product has options but no variations loaded: fetch the full product first
                    loadingVariation = true
                    // The coroutine runs in the composition's scope. A new StoreRepository is
                    // built for each fetch, using the current context.
                    scope.launch {
                        // On Error the picker is not shown; the error's message is shown in a
                        // toast instead.
                        when (val result = StoreRepository(context).getProduct(product.id)) {
                            is ApiResult.Success -> {
                                variationProduct = result.data
                                showVariationPicker = true
                            }
                            is ApiResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                        }
                        // loadingVariation is cleared after both Success and Error, so the label
                        // leaves LOADING… either way.
                        loadingVariation = false
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            enabled = product.isInStock && product.isPurchasable && !isAdding,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.5.dp, MaterialTheme.colorScheme.secondary),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.secondary
            )
        ) {
            // Button content is chosen in priority order: spinner while adding, then the
            // checkmark, then the text label.
            if (isAdding) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.secondary
                )
            } else if (addedToCart && product.isInStock) {
                // Once addedToCart is set, the checkmark stays for this product id for as long as
                // the product is in stock. Further taps still run the add logic.
                Text(
                    text = "✓",
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.titleLarge
                )
            } else {
                Text(
                    text = when {
                        // hasOptions and variations are checked before stock. That means an
                        // out-of-stock variable product still reads CHOOSE VARIATION, although the
                        // button is disabled because isInStock is false.
                        loadingVariation -> "LOADING…"
                        product.hasOptions || product.variations.isNotEmpty() -> "CHOOSE VARIATION"
                        product.isInStock -> "ADD TO CART"
                        else -> "OUT OF STOCK"
                    },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        // The dialog appears only when a product is set and the flag is on. Dismissing clears just
        // the flag, leaving variationProduct in place.
        variationProduct?.takeIf { showVariationPicker }?.let { selected ->
            VariationPickerDialog(
                product = selected,
                onDismiss = { showVariationPicker = false },
                onConfirm = { attributes ->
                    if (onAddToCartVariation != null) {
                        // The dialog closes only when the callback reports success, so a failure
                        // leaves it open for another try. With a null onAddToCartVariation,
                        // confirming does nothing.
                        isAdding = true
                        onAddToCartVariation(quantity, attributes) { success ->
                            isAdding = false
                            if (success) {
                                addedToCart = true
                                showVariationPicker = false
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * Each box takes weight 1f, so the three boxes in the stepper row split the width equally. When
 * enabled is false, no clickable modifier is attached, so the box ignores taps and shows no
 * ripple.
 */
@Composable
private fun RowScope.QuantityBox(text: String, enabled: Boolean = true, onClick: () -> Unit = {}) {
    Box(
        modifier = Modifier
            .weight(1f)
            .height(36.dp)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}
