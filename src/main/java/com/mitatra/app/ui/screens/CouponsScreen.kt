/*
 * Shows the public coupons, with a spinner while loading and a message when the list is empty. Two
 * states, coupons and loading, are created here and passed to loadPublicCoupons, both on first
 * composition and from the refresh button, so both loads write into the same state. On each
 * recomposition the body picks one of three branches from those two values. Each coupon row has a
 * button that copies its code to the clipboard.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.mitatra.app.data.model.PublicCoupon
import com.mitatra.app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * The store's public coupons, each with a button that copies its code to the clipboard. The list
 * loads on entry and again from the refresh button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CouponsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This scope is cancelled when the screen leaves composition, so a refresh still running then
    // is cancelled with it.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // remember keeps these values across recompositions but not across configuration changes, so a
    // rotation starts again with an empty list and loading set to true.
    val coupons = remember { mutableStateOf<List<PublicCoupon>>(emptyList()) }
    // Starting at true shows the spinner before the first load begins; this function never sets it
    // back to false, and loadPublicCoupons receives the same state.
    val loading = remember { mutableStateOf(true) }

    // The constant Unit key runs this once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadPublicCoupons(context, coupons, loading) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Coupons") },
                navigationIcon = {
                    TextButton(onClick = onBack, content = ComposableSingletonsCouponsScreen.backButtonContent)
                },
                actions = {
                    IconButton(
                        onClick = {
                            loading.value = true
                            scope.launch { loadPublicCoupons(context, coupons, loading) }
                        },
                        content = ComposableSingletonsCouponsScreen.refreshIcon
                    )
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Loading is checked first, so during a refresh the spinner replaces the list even if
            // coupons still holds the old, non-empty list.
            if (loading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary
                )
            } else if (coupons.value.isEmpty()) {
                Text(
                    "No available coupons right now.",
                    modifier = Modifier.align(Alignment.Center),
                    color = TextSecondary
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keying by id keeps each row's state tied to its coupon when the list
                    // changes; two coupons with the same id make the LazyColumn throw.
                    items(coupons.value, key = { coupon -> coupon.id }) { coupon ->
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(17.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // weight(1f) gives the card all the width the copy button leaves,
                                // so long content cannot push the button out of the row.
                                Box(modifier = Modifier.weight(1f)) { CouponCardContent(coupon) }
                                // Only the coupon's code is copied, as a plain AnnotatedString
                                // with no styling.
                                IconButton(
                                    onClick = { clipboard.setText(AnnotatedString(coupon.code)) },
                                    content = ComposableSingletonsCouponsScreen.copyIcon
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
