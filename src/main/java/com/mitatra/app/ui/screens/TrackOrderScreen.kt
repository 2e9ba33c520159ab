/*
 * Looks up one order and shows it. The two fields keep orderId and phone as digits only. lookUp
 * sends them to StoreRepository.getOrderTracking and stores either the first order returned in
 * tracking or a reason in message. The lookup runs once on entry when the route supplied an order
 * number, and again on each tap of Track, both in coroutines tied to this composition.
 * TrackingDetails then lays out the found order's header, progress, items, total and event history
 * in one card.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.data.model.OrderTracking
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import kotlinx.coroutines.launch

/**
 * Tracks one order by id and phone. An id from the route is looked up at once; the phone starts as
 * the session's number.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackOrderScreen(initialOrderId: String, defaultPhone: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded from the route only on the first composition; remember ignores a changed
    // initialOrderId after that.
    var orderId by remember { mutableStateOf(initialOrderId) }
    var phone by remember { mutableStateOf(defaultPhone) }
    var loading by remember { mutableStateOf(false) }
    // The order found by the last lookup; when none was found, message says why (the not-found
    // state), with the server's words when it gave some.
    var tracking by remember { mutableStateOf<OrderTracking?>(null) }
    var message by remember { mutableStateOf<String?>(null) }

    // A local suspend function, so the entry effect and the button share one path. It writes
    // tracking, message and loading, which the Column below reads.
    suspend fun lookUp() {
        loading = true
        // A new repository is built for each lookup. A phone that is blank after trimming is sent
        // as null rather than as an empty string.
        when (val result = StoreRepository(context).getOrderTracking(orderId.trim(), phone.trim().ifBlank { null })) {
            is ApiResult.Success -> {
                // Only the first match is kept; an empty list becomes the not-found case below.
                tracking = result.data.firstOrNull()
                // Example: Success with an empty list leaves tracking null and sets the fixed
                // not-found text. Success with one order clears any earlier message.
                message = if (tracking == null) "No order was found for this order number." else null
            }
            is ApiResult.Error -> {
                // An error also clears the result of an earlier lookup, so old details never sit
                // under a new error.
                tracking = null
                message = result.message
            }
        }
        loading = false
    }
    // Keyed on Unit, so it runs once when the screen enters composition, not after each edit. With
    // no order number from the route, nothing is fetched until Track is tapped.
    LaunchedEffect(Unit) { if (orderId.isNotBlank()) lookUp() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Track Order", fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { IconButton(onClick = onBack) { Text("‹") } }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Non-digits are dropped as the user types, so pasting "#12 34" leaves "1234".
            OutlinedTextField(orderId, { orderId = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text("Order number") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(phone, { phone = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text("ফোন নাম্বার") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
            // Disabled while a lookup runs or while the order number is empty; the phone may be
            // left empty.
            Button(
                onClick = { scope.launch { lookUp() } },
                enabled = !loading && orderId.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(15.dp)
            ) {
                if (loading) CircularProgressIndicator(Modifier.size(19.dp), color = Color.White, strokeWidth = 2.dp) else Text("Track", fontWeight = FontWeight.Bold)
            }
            // lookUp never sets message and tracking together, so at most one of these two lines
            // shows.
            message?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            tracking?.let { TrackingDetails(it) }
        }
    }
}

/**
 * Renders one OrderTracking read-only; it reads the fields directly and keeps no state.
 */
@Composable
private fun TrackingDetails(order: OrderTracking) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Order #${order.number}", fontWeight = FontWeight.Bold)
                Text(order.status, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            }
            // progress is a percentage from 0 to 100.
            LinearProgressIndicator(progress = { order.progress / 100f }, modifier = Modifier.fillMaxWidth())
            Text(order.dateCreated, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Slot and address are skipped when blank, so an order without them shows no empty
            // "Delivery:" label.
            if (order.deliverySlot.isNotBlank()) Text("Delivery: ${order.deliverySlot}", fontSize = 13.sp)
            if (order.deliveryAddress.isNotBlank()) Text(order.deliveryAddress, fontSize = 13.sp)
            HorizontalDivider()
            // One row per line item: name and quantity on the left, the line total exactly as
            // received on the right.
            order.lineItems.forEach { line ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("${line.name} × ${line.quantity}", fontSize = 13.sp)
                    Text(line.total, fontSize = 13.sp)
                }
            }
            Text("Total: ${order.total}", fontWeight = FontWeight.ExtraBold)
            HorizontalDivider()
            // Events are listed in the order they arrive; each shows its status when its label is
            // blank.
            order.events.forEach { event ->
                Column {
                    Text(event.label.ifBlank { event.status }, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    if (event.message.isNotBlank()) Text(event.message, fontSize = 12.sp)
                    Text(event.timestamp, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
