package com.mitatra.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Copies the selected checkout area into the area query text.
 */
fun syncCheckoutAreaQuery(areaQuery: MutableState<String>, checkoutArea: MutableState<String>) {
    // Overwrites whatever the query held; an empty area clears it.
    areaQuery.value = checkoutArea.value
}
