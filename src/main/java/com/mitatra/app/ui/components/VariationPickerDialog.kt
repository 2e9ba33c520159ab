/*
 * Shows a dialog where the user picks one value for each product attribute, finds the product
 * variation that fits those picks, and passes the chosen attribute pairs to the caller. Grouping
 * builds the chip rows, and each chip tap updates the selection map. Matching finds a variation
 * for the current selection. A launched effect fetches the variation's details from
 * StoreRepository when the matched variation has no price. The confirm button only becomes active
 * once a priced variation is shown and no fetch is running.
 */
package com.mitatra.app.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.data.model.ProductVariation
import com.mitatra.app.data.model.VariationAttribute
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import java.util.Locale

@Composable
fun VariationPickerDialog(
    product: Product,
    onDismiss: () -> Unit,
    onConfirm: (List<CartVariationAttribute>) -> Unit
) {
    // Groups the values of every variation's attributes by the raw attribute name, keeping each
    // value once in first-seen order. For example, variations (Color=Red, Size=M) and (Color=Red,
    // Size=L) give Color→[Red] and Size→[M, L]. Names are not normalized here, so "Color" and
    // "pa_color" would form separate rows.
    val groupedAttributes = remember(product.id, product.variations) {
        product.variations
            .flatMap { it.attributes }
            .groupBy { it.name }
            .mapValues { entry -> entry.value.map { it.value }.distinct() }
    }
    // Maps raw group names to the chosen value; it starts empty for each product, so no chip is
    // selected at first.
    val selectedAttributes = remember(product.id) { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Holds the variation whose price is shown, either the match itself when it already has a
    // price or the fetched detail.
    val resolvedVariation = remember(product.id) { mutableStateOf<ProductVariation?>(null) }
    val resolving = remember(product.id) { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Takes the first variation whose count of distinct normalized attribute names equals the
    // count of selected names, and where each of its names has a selected value equal to its own
    // value, ignoring case and outer spaces. For example, {"Size": "M", "Color": "red"} matches
    // pa_size=m, pa_color=Red, but {"Size": "M"} alone does not.
    val matchingVariation = remember(product.variations, selectedAttributes.value) {
        val selectedNames = selectedAttributes.value.keys.map(String::normalizeAttributeName).distinct()
        product.variations.firstOrNull { variation ->
            val variationNames = variation.attributes.map { it.name.normalizeAttributeName() }.distinct()
            selectedNames.size == variationNames.size && variationNames.all { attributeName ->
                val selectedValue = selectedAttributes.value.entries
                    .firstOrNull { it.key.normalizeAttributeName() == attributeName }
                    ?.value
                selectedValue != null && variation.attributes.any {
                    it.name.normalizeAttributeName() == attributeName &&
                        it.value.trim().equals(selectedValue.trim(), ignoreCase = true)
                }
            }
        }
    }

    // A new match cancels the running fetch. The result and the loading flag are reset first, so
    // a price fetched for the previous variation is never shown for this one, and a cancelled fetch
    // leaves no spinner behind.
    LaunchedEffect(matchingVariation?.id, product.id) {
        resolving.value = false
        resolvedVariation.value = matchingVariation?.takeIf { !it.price.isNullOrBlank() }
        val variation = matchingVariation ?: return@LaunchedEffect
        // Only a match without a price triggers a network fetch; a priced match was already stored
        // above.
        if (variation.price.isNullOrBlank()) {
            resolving.value = true
            val repository = StoreRepository(context)
            // On error the unpriced match is kept, so its option labels still show while the price
            // stays "—" and confirm stays disabled.
            when (val variationDetail = repository.getVariation(product.id, variation.id)) {
                is ApiResult.Success -> resolvedVariation.value = variationDetail.data
                is ApiResult.Error -> resolvedVariation.value = variation
            }
            resolving.value = false
        }
    }

    // Falls back to the bare match whenever no resolved variation is stored, for instance while a
    // fetch is still running.
    val displayedVariation = resolvedVariation.value ?: matchingVariation

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Choose options") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 440.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    product.name,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(14.dp))

                // Draws one labelled, horizontally scrolling chip row per attribute group, in the
                // order the groups were first seen.
                groupedAttributes.forEach { (attributeName, values) ->
                    Text(
                        attributeName,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(Modifier.height(7.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tapping a chip replaces that group's value in a new map; there is no way
                        // to clear a group once chosen.
                        values.forEach { value ->
                            FilterChip(
                                selected = selectedAttributes.value[attributeName] == value,
                                onClick = {
                                    selectedAttributes.value = selectedAttributes.value + (attributeName to value)
                                },
                                label = { Text(value) }
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "Selected variation",
                                style = MaterialTheme.typography.labelMedium
                            )
                            // Lists the shown variation's attribute values in its own attribute
                            // order, e.g. "Red • M", or a prompt when nothing matches.
                            Text(
                                text = displayedVariation?.attributes?.joinToString(" • ") { it.value }
                                    ?: "Choose all options",
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        // The spinner takes the place of the price while the variation detail is
                        // being fetched.
                        if (resolving.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp
                            )
                        } else {
                            // Shows a dash when there is no variation or it has no price;
                            // otherwise the price string is formatted through the product's
                            // prices.
                            Text(
                                text = displayedVariation?.price?.let { product.prices.formatted(it) } ?: "—",
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                enabled = displayedVariation != null && !resolving.value && !displayedVariation.price.isNullOrBlank(),
                onClick = {
                    displayedVariation?.let { variation ->
                        onConfirm(
                            groupedAttributes.keys.mapNotNull { attributeName ->
                                val selectedValue = selectedAttributes.value[attributeName] ?: return@mapNotNull null
                                // Finds the variation's own attribute for this group by normalized
                                // name, so the cart line uses the variation's spelling, such as
                                // "pa_color" for the group "Color". Groups with no selection were
                                // already dropped by mapNotNull.
                                val variationAttribute = variation.attributes.firstOrNull {
                                    it.name.normalizeAttributeName() == attributeName.normalizeAttributeName()
                                }
                                // The value is the user's chip choice, not the variation's stored
                                // value, so its case and spacing are those of the grouped
                                // attributes.
                                CartVariationAttribute(
                                    attribute = variationAttribute?.name ?: attributeName,
                                    value = selectedValue
                                )
                            }
                        )
                    }
                }
            ) {
                Text("Add to cart")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}

/**
 * Reduces an attribute name to a comparable key: " pa_Shoe-Size " trims to "pa_Shoe-Size",
 * lowercases to "pa_shoe-size", loses the prefix to give "shoe-size", and ends as "shoesize". The
 * prefix is removed only after lowercasing, so "PA_size" also loses it.
 */
private fun String.normalizeAttributeName(): String {
    return trim()
        .lowercase(Locale.ROOT)
        .removePrefix("pa_")
        .replace(" ", "")
        .replace("_", "")
        .replace("-", "")
}
