/*
 * Shows the signed-in customer's orders under a row of status tabs. OrderTab ties each tab to a
 * status string; OrdersScreen fetches the orders once per sign-in state into local state, filters
 * them by the selected tab on every recomposition and hands each visible order to
 * OrdersItemContent, which draws an OrderCard. The selected tab is held as a MutableState object
 * rather than a delegated variable, because the same object is passed into the item content.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.data.model.CustomerOrder
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.util.AppConfig

/**
 * The tabs of the orders list. [status] is the store's order status the tab shows; it is also the
 * value the orders route and an order notification carry, so [fromStatus] maps either back.
 */
enum class OrderTab(val status: String, val label: String) {
    /**
     * ALL is not matched against order status: the screen treats it as showing every order, and
     * fromStatus falls back to it.
     */
    ALL("all", "All"),
    PENDING("pending", "Pending"),
    PROCESSING("processing", "Processing"),
    ON_HOLD("on-hold", "On hold"),
    COMPLETED("completed", "Completed"),
    CANCELLED("cancelled", "Cancelled");

    companion object {
        /** An unknown status opens the All tab. */
        fun fromStatus(status: String): OrderTab = entries.firstOrNull { it.status == status } ?: ALL
    }
}

/**
 * The signed-in customer's orders, filtered by tab; a signed-out customer is sent to sign in
 * through [onSignIn].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersScreen(
    initialTab: String,
    isLoggedIn: Boolean,
    onBack: () -> Unit,
    onSignIn: () -> Unit,
    onTrackOrder: (CustomerOrder) -> Unit
) {
    val context = LocalContext.current
    // Keyed on initialTab: a new initial tab from the caller resets the selection, while the
    // user's own choice survives recomposition.
    val selectedTab = remember(initialTab) { mutableStateOf(OrderTab.fromStatus(initialTab)) }
    var orders by remember { mutableStateOf<List<CustomerOrder>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs again whenever isLoggedIn changes. When signed out it calls onSignIn and returns before
    // loading is cleared, so the spinner stays up.
    LaunchedEffect(isLoggedIn) {
        if (!isLoggedIn) {
            onSignIn()
            return@LaunchedEffect
        }
        // A repository is created for this one call; either result ends with loading set to false,
        // and success replaces the whole list.
        when (val result = StoreRepository(context).getCustomerOrders()) {
            is ApiResult.Success -> orders = result.data
            is ApiResult.Error -> error = result.message
        }
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Orders", fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { IconButton(onClick = onBack) { Text("‹") } }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The selected index is the enum ordinal, which matches the row because the tabs are
            // laid out by iterating entries in declaration order.
            ScrollableTabRow(selectedTabIndex = selectedTab.value.ordinal, edgePadding = 8.dp) {
                OrderTab.entries.forEach { tab ->
                    Tab(selectedTab.value == tab, { selectedTab.value = tab }, text = { Text(tab.label) })
                }
            }
            // Worked case: with PROCESSING selected, only orders whose status is exactly
            // "processing" stay; with ALL selected, the filter keeps every order.
            val visible = orders.filter { selectedTab.value == OrderTab.ALL || it.status == selectedTab.value.status }
            when {
                // Checked in order: the spinner wins over an error, and an error hides the list on
                // every tab.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
                error != null -> Text(error.orEmpty(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                // Also shown when orders exist but none match the selected tab.
                visible.isEmpty() -> Text("No orders yet.", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The key helper maps an index in the visible list to that order's id; ids
                    // must be unique among the visible orders, since lazy lists reject a repeated
                    // key.
                    val key = OrdersItemKeyAt({ (it as CustomerOrder).id }, visible)
                    // With OrdersNoContentType every row's content type is null, so all rows share
                    // one type; the item lambda passes its own composer into OrdersItemContent.
                    items(
                        visible.size,
                        key = { key(it) as Any },
                        contentType = OrdersItemContentTypeAt(OrdersNoContentType.INSTANCE, visible)
                    ) { index ->
                        OrdersItemContent(visible, onTrackOrder, selectedTab).invoke(this, index, currentComposer, 0)
                    }
                }
            }
        }
    }
}

/**
 * One order: number, date, total and lines, with its status on the All tab (a status tab names it
 * already) and a Track button.
 */
@Composable
fun OrderCard(order: CustomerOrder, isAllTab: Boolean, onTrackOrder: (CustomerOrder) -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Order #${order.number}", fontWeight = FontWeight.Bold)
                // On the All tab the status is shown by label; a status no tab knows maps to ALL,
                // which takeIf rejects, so the raw string shows, e.g. "refunded" appears as is.
                if (isAllTab) Text(OrderTab.fromStatus(order.status).takeIf { it != OrderTab.ALL }?.label ?: order.status, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
            }
            Text(order.dateCreated, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            order.lineItems.forEach { line ->
                Text("${line.name} × ${line.quantity}", fontSize = 13.sp)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The symbol is set directly before the total with no space: "$" and "12.50" read
                // "$12.50".
                Text("${order.currencySymbol}${order.total}", fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
                Button(onClick = { onTrackOrder(order) }, shape = RoundedCornerShape(12.dp)) { Text(AppConfig.CheckoutLabels.TRACK_ORDER_BUTTON) }
            }
        }
    }
}
