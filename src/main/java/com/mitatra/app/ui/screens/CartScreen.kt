/*
 * Renders the shopping cart held in CartViewModel's UI state and routes every user action back to
 * that view model. Quantity changes and removals go through per-item handlers, code entry goes
 * through onCouponInputChanged and applyCouponCode, and checkout is reached only through
 * onCheckout. The cart's minor-unit totals are divided down to whole currency to decide whether
 * the configured minimum order is met, which gates the checkout button. A coupon bottom sheet is
 * driven by three remembered state holders local to CartScreen. A tap on the coupon row raises two
 * of them, and loadPublicCoupons and CouponItemContent receive the holders themselves rather than
 * their current values. The private helpers draw an item card, the quantity buttons and the empty
 * state, and format minor-unit amount strings.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mitatra.app.data.model.CartItem
import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.ui.theme.TextSecondary
import com.mitatra.app.util.AppConfig
import com.mitatra.app.viewmodel.CartViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(
    cartViewModel: CartViewModel,
    onBack: () -> Unit,
    onCheckout: () -> Unit
) {
    // Every emission of uiState recomposes the screen; a null cart is treated as loading while
    // isLoading is set and as empty otherwise.
    val state by cartViewModel.uiState.collectAsState()
    val cart = state.cart
    val context = LocalContext.current
    // This scope is cancelled when CartScreen leaves the composition, so a coupon fetch still
    // running at that point is cancelled with it.
    val scope = rememberCoroutineScope()

    // Each holder is kept as a MutableState as well as a delegated var: the delegates serve reads
    // and writes here, while the holders themselves are handed to loadPublicCoupons and
    // CouponItemContent. remember keeps them across recompositions but not across recreation of
    // the screen.
    val showCouponPopup = remember { mutableStateOf(false) }
    var couponSheet by showCouponPopup
    val availableCouponsState = remember { mutableStateOf<List<PublicCoupon>>(emptyList()) }
    val availableCoupons by availableCouponsState
    val couponsLoadingState = remember { mutableStateOf(false) }
    var couponsLoading by couponsLoadingState

    val bg = MaterialTheme.colorScheme.background

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Your Cart", fontWeight = FontWeight.ExtraBold)
                        // The subtitle shows itemsCount as sent with the cart rather than
                        // items.size, and only while the item list is non-empty.
                        if (cart != null && cart.items.isNotEmpty()) {
                            Text("${cart.itemsCount} items", color = TextSecondary, fontSize = 12.sp)
                        }
                    }
                },
                navigationIcon = { IconButton(onClick = onBack) { Text("‹") } }
            )
        },
        bottomBar = {
            if (cart != null && cart.items.isNotEmpty()) {
                // The whole checkout bar exists only while the cart has items, so an empty or
                // missing cart has no checkout button at all; navigationBarsPadding lifts it above
                // the system navigation bar.
                Surface(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                    tonalElevation = 5.dp,
                    shadowElevation = 10.dp
                ) {
                    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
                        // Totals come in minor units
                        val total = cart.totals.totalItems.toDoubleOrNull() ?: 0.0
                        // Worked example: totalItems "145000" with currencyMinorUnit 2 gives
                        // divisor 100 and actualTotal 1450.0; a totalItems string that does not
                        // parse counts as 0.0.
                        val decimals = cart.totals.currencyMinorUnit
                        val divisor = Math.pow(10.0, decimals.toDouble())
                        val actualTotal = total / divisor

                        val minimumOrder = AppConfig.MINIMUM_ORDER_AMOUNT_TK
                        // The comparison is made in whole currency units, and its result drives
                        // the message text, its colour and the button's enabled state.
                        val isMinimumMet = actualTotal >= minimumOrder
                        // coerceAtLeast keeps the shortfall from going negative once the total
                        // passes the minimum.
                        val remaining = (minimumOrder - actualTotal).coerceAtLeast(0.0)

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column {
                                Text("Order total", color = TextSecondary, fontSize = 13.sp)
                                // The shortfall is rounded up to whole units, so 14.60 is shown
                                // as 15 and 0.40 as 1.
                                Text(
                                    if (isMinimumMet) {
                                        "Ready to checkout"
                                    } else {
                                        "Minimum order is ৳${String.format("%.0f", minimumOrder)} • add ৳${String.format("%.0f", Math.ceil(remaining))} more to checkout."
                                    },
                                    color = if (isMinimumMet) TextSecondary else MaterialTheme.colorScheme.error,
                                    fontSize = 12.sp
                                )
                            }
                            // The headline amount is formatted by cart.totals.format from the raw
                            // minor-unit string, separately from the actualTotal used for the
                            // minimum check.
                            Text(
                                cart.totals.format(cart.totals.totalItems),
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.headlineSmall
                            )
                        }
                        Spacer(Modifier.height(11.dp))
                        // While isMinimumMet is false the button is disabled, so onCheckout cannot
                        // fire from here for a cart below the minimum.
                        Button(
                            onClick = onCheckout,
                            enabled = isMinimumMet,
                            modifier = Modifier.fillMaxWidth().height(54.dp),
                            shape = RoundedCornerShape(17.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = Color.Black
                            )
                        ) {
                            Text("Go to Checkout →", fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
        },
        containerColor = bg
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The spinner replaces the content only when nothing has loaded yet; a reload with a
            // cart already present keeps the list on screen.
            if (state.isLoading && cart == null) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary
                )
            } else if (cart == null || cart.items.isEmpty()) {
                // A null cart once loading has stopped falls into the same empty state as a cart
                // with no items, and its button reuses onBack.
                EmptyCartState(onBack)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 150.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item {
                        Text("Order summary", fontWeight = FontWeight.ExtraBold)
                    }
                    // Items are keyed by their key field, which must be unique within the list
                    // because LazyColumn rejects duplicate keys. Each handler is remembered
                    // against the view model and the item, so it is rebuilt whenever an
                    // equal-comparing check on the item fails, for example after a quantity
                    // change.
                    items(cart.items, key = { it.key }) { item ->
                        CartItemCard(
                            item = item,
                            loading = false,
                            onQuantityChange = remember(cartViewModel, item) { CartItemQuantityHandler(cartViewModel, item) },
                            onRemove = remember(cartViewModel, item) { CartItemRemoveHandler(cartViewModel, item) }
                        )
                    }
                    // The coupon row sets couponSheet and couponsLoading synchronously before the
                    // coroutine starts, so the sheet's first frame shows the spinner rather than
                    // an older list.
                    item {
                        // The sheet opens at once in its loading state, and the coupon list is
                        // fetched afterwards. Every tap builds a new StoreRepository and fetches
                        // again.
                        Surface(
                            onClick = {
                                couponSheet = true
                                couponsLoading = true
                                scope.launch {
                                    // The call receives the list and loading holders, not their
                                    // values, and it runs in the screen's coroutine scope.
                                    loadPublicCoupons(context, availableCouponsState, couponsLoadingState)
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(20.dp)),
                            shape = RoundedCornerShape(20.dp),
                            tonalElevation = 1.dp
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 15.dp)
                            ) {
                                Icon(
                                    Icons.Default.LocalOffer,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.size(21.dp)
                                )
                                Spacer(Modifier.width(10.dp))
                                // The weight pushes the chevron to the row's end whatever the text
                                // length.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text("কোনো কুপন আছে?", fontWeight = FontWeight.Bold)
                                    // The count is pluralised by hand: 1 gives "1 coupon applied"
                                    // and 3 gives "3 coupons applied".
                                    Text(
                                        if (cart.coupons.isEmpty()) "View available coupons"
                                        else "${cart.coupons.size} coupon${if (cart.coupons.size == 1) "" else "s"} applied",
                                        color = TextSecondary,
                                        fontSize = 12.sp
                                    )
                                }
                                Icon(Icons.Default.ChevronRight, contentDescription = null, tint = TextSecondary)
                            }
                        }
                    }
                    // Applied coupons are keyed by code, so each code may appear only once in
                    // cart.coupons.
                    if (cart.coupons.isNotEmpty()) {
                        items(
                            cart.coupons,
                            key = { coupon -> coupon.code }
                        ) { coupon ->
                            CouponChip(coupon, cartViewModel)
                        }
                    }
                }
            }
        }
    }

    // The sheet is declared outside the Scaffold, so it overlays the whole screen. It stays
    // composed only while couponSheet is true, and a drag or outside tap clears that flag.
    if (couponSheet) {
        ModalBottomSheet(
            onDismissRequest = { couponSheet = false },
            containerColor = MaterialTheme.colorScheme.surface,
            dragHandle = { Box(modifier = Modifier.size(42.dp, 5.dp).clip(CircleShape).background(TextSecondary.copy(alpha = 0.3f))) }
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Text("কোনো কুপন আছে?", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.height(5.dp))
                    Text("Choose a coupon or enter a code", color = TextSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(14.dp))

                    // The field shows only what the view model stores in couponInput, because each
                    // keystroke is sent to onCouponInputChanged rather than held locally.
                    OutlinedTextField(
                        value = state.couponInput,
                        onValueChange = cartViewModel::onCouponInputChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Coupon code") },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        trailingIcon = {
                            TextButton(
                                onClick = { cartViewModel.applyCouponCode(state.couponInput) },
                                enabled = state.couponInput.isNotBlank()
                            ) {
                                Text("Apply", fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    )
                    // The same state.error is shown here. isNullOrBlank hides both null and
                    // whitespace-only messages, and orEmpty below only satisfies the nullable
                    // type.
                    if (!state.error.isNullOrBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                    }

                    Spacer(Modifier.height(18.dp))
                    Text("Available Coupons", fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }

                // The loading check comes first, so an empty list during a fetch shows the spinner
                // and not the "no coupons" text.
                if (couponsLoading) {
                    item {
                        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                    }
                } else if (availableCoupons.isEmpty()) {
                    item {
                        Text("No active coupons available.", color = TextSecondary)
                    }
                } else {
                    // Public coupons are keyed by id rather than code, unlike the applied list
                    // above.
                    // A tap on a card applies it; the sheet closes once the coupon is accepted.
                    items(
                        availableCoupons.size,
                        key = { index -> availableCoupons[index].id }
                    ) { index ->
                        CouponItemContent(availableCoupons, cartViewModel, showCouponPopup)(this, index)
                    }
                }
            }
        }
    }
}

/**
 * Draws one cart line: the first image, the name, the minor-unit line total, the quantity controls
 * and a remove button. Quantity arithmetic happens here, but the resulting value is only passed to
 * onQuantityChange.
 */
@Composable
private fun CartItemCard(
    item: CartItem,
    loading: Boolean,
    onQuantityChange: (Int) -> Unit,
    onRemove: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        tonalElevation = 1.dp,
        shadowElevation = 1.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the first image is used; with no images the model is null and the
            // surfaceVariant background fills the 70dp box.
            val image = item.images.firstOrNull()
            AsyncImage(
                model = image?.thumbnail,
                contentDescription = item.name,
                modifier = Modifier.size(70.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.name, fontWeight = FontWeight.Bold, maxLines = 2, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(2.dp))
                // Example: lineTotal "25050" with currencyMinorUnit 2 and symbol "৳" reads
                // "৳250.50".
                Text("${item.totals.currencySymbol}${formatMinor(item.totals.lineTotal, item.totals.currencyMinorUnit)}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(11.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // No lower bound is applied here: at quantity 1 the minus button
                            // passes 0, and at any quantity plus passes quantity + 1 to the
                            // handler.
                            QuantityButton("−") { onQuantityChange(item.quantity - 1) }
                            Text("${item.quantity}", modifier = Modifier.padding(horizontal = 8.dp), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            QuantityButton("+") { onQuantityChange(item.quantity + 1) }
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    // While loading is true the remove button is disabled and its icon is swapped
                    // for a small spinner.
                    IconButton(onClick = onRemove, enabled = !loading) {
                        if (loading) {
                            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp), color = MaterialTheme.colorScheme.primary)
                        } else {
                            Icon(Icons.Default.Delete, contentDescription = "বাদ দিন", tint = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun QuantityButton(label: String, onClick: () -> Unit) {
    // The tight horizontal and zero vertical padding keep the minus and plus labels close to the
    // count between them.
    TextButton(onClick = onClick, contentPadding = PaddingValues(horizontal = 5.dp, vertical = 0.dp)) {
        Text(label, color = MaterialTheme.colorScheme.primary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Fills the content area with a centred icon, two lines of text and a button that calls onBack.
 */
@Composable
private fun EmptyCartState(onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Surface(shape = RoundedCornerShape(28.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)) {
            Icon(Icons.Default.ShoppingBag, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(18.dp).size(45.dp))
        }
        Spacer(Modifier.height(18.dp))
        Text("কার্টে কোনো পণ্য নেই", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(6.dp))
        Text("আপনার প্রয়োজনীয় পণ্যগুলো দ্রুত পেতে পণ্য যোগ করুন.", color = TextSecondary)
        Spacer(Modifier.height(18.dp))
        OutlinedButton(onClick = onBack, shape = RoundedCornerShape(14.dp)) {
            Text("‹ কিছু পণ্য ছুঁয়ে আসুন")
        }
    }
}

/**
 * Divides the raw minor-unit string by 10 to the power of minorUnit and always prints two
 * decimals. "1450" with minorUnit 0 gives "1450.00", and an unparseable string gives "0.00".
 * String.format here uses the default locale.
 */
private fun formatMinor(amount: String, minorUnit: Int): String {
    val number = (amount.toDoubleOrNull() ?: 0.0) / Math.pow(10.0, minorUnit.toDouble())
    return String.format("%.2f", number)
}

/**
 * The body of a public coupon card: the code above its discount.
 */
@Composable
internal fun CouponCardContent(coupon: PublicCoupon) {
    // Shows the code in bold with its amount label beneath it in secondary colour.
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(coupon.code, fontWeight = FontWeight.Bold)
        Text(
            coupon.amountLabel(),
            color = TextSecondary,
            fontSize = 12.sp
        )
    }
}

/**
 * Trailing ".00" is stripped before ".0". "10.00" percent becomes "10% off", "100.0" fixed_cart
 * becomes "৳100 off", and "10.50" keeps its decimals. Any other discountType returns the raw
 * amount with no suffix or symbol.
 */
private fun PublicCoupon.amountLabel(): String {
    // discountType is matched by exact string, so any value outside these three, including a case
    // difference, falls to the else branch.
    return when (discountType) {
        "percent" -> "${amount.removeSuffix(".00").removeSuffix(".0")}% off"
        "fixed_cart", "fixed_product" -> "৳${amount.removeSuffix(".00").removeSuffix(".0")} off"
        else -> amount
    }
}
