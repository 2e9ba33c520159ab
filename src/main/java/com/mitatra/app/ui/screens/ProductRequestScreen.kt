/*
 * Runs the product-request form on remembered Compose state. The two text fields write phone and
 * products, and Send starts one repository call in this composition's coroutine scope. That call's
 * outcome sets one of two values: showSuccess, which brings up the dialog drawn after the
 * Scaffold, or error, which puts a red line above the button. isSending disables the button and
 * swaps its label for a spinner until the call returns, so a second tap cannot start a parallel
 * request.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.util.AppConfig.ProductRequestLabels
import kotlinx.coroutines.launch

/**
 * Asks the shop for products it lacks: a phone number and the product names (comma separated),
 * sent as they are typed. A sent request shows the success dialog, whose OK leaves the screen;
 * anything else shows ProductRequestLabels.ERROR_MESSAGE.
 */
@Composable
fun ProductRequestScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The repository is remembered so that recomposition, which happens on every keystroke, reuses
    // one instance instead of building a new StoreRepository each time.
    val repository = remember { StoreRepository(context) }
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    var products by remember { mutableStateOf("") }
    // Set before the coroutine starts and cleared once the call returns, whatever the outcome.
    var isSending by remember { mutableStateOf(false) }
    var showSuccess by remember { mutableStateOf(false) }
    // Null means no message; the last failure stays on screen until the next tap clears it.
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // onBack is passed through unchanged, so the back button leaves at once, even with
                // a request in flight; the coroutine scope is cancelled when the composition goes
                // away.
                IconButton(onClick = onBack, content = ComposableSingletonsProductRequestScreen.backIcon)
                Text(ProductRequestLabels.TITLE, style = MaterialTheme.typography.titleLarge)
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.primary,
                content = ComposableSingletonsProductRequestScreen.headerContent
            )
            Text(ProductRequestLabels.PHONE_LABEL, fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ComposableSingletonsProductRequestScreen.phonePlaceholder,
                leadingIcon = ComposableSingletonsProductRequestScreen.phoneIcon,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true
            )
            Text(ProductRequestLabels.PRODUCT_LABEL, fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = products,
                onValueChange = { products = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                placeholder = ComposableSingletonsProductRequestScreen.productsPlaceholder
            )
            // Shown only while error holds text; each send resets it to null first, so a stale
            // message disappears as soon as the retry begins.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    isSending = true
                    error = null
                    scope.launch {
                        // A reply without success: true counts as refused, like a failed call.
                        val result = repository.submitProductRequest(phone, products)
                        // Cleared before branching, so the button is enabled again on both paths;
                        // after a success it stays usable behind the dialog.
                        isSending = false
                        // Example: Success(true) opens the dialog, while Success(false) and any
                        // Error set the same fixed message. The server's own error text is never
                        // shown here.
                        if (result is ApiResult.Success && result.data) showSuccess = true
                        else error = ProductRequestLabels.ERROR_MESSAGE
                    }
                },
                enabled = !isSending,
                modifier = Modifier.fillMaxWidth()
            ) {
                // A spinner stands in for the label while the request is on its way.
                if (isSending) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text(ProductRequestLabels.SEND_BUTTON)
            }
        }
    }

    // Drawn outside the Scaffold, over the form, whenever showSuccess is true. Tapping outside
    // only hides it, while OK also calls onBack.
    if (showSuccess) {
        AlertDialog(
            onDismissRequest = { showSuccess = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSuccess = false
                        onBack()
                    },
                    content = ComposableSingletonsProductRequestScreen.okButtonContent
                )
            },
            icon = ComposableSingletonsProductRequestScreen.successIcon,
            title = ComposableSingletonsProductRequestScreen.successTitle,
            text = ComposableSingletonsProductRequestScreen.successText
        )
    }
}
