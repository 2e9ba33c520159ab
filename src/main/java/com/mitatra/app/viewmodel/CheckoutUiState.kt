/*
 * Bundles checkout screen state: form input, delivery slots, chosen slot id, submission progress,
 * placed order and error message.
 */
package com.mitatra.app.viewmodel

import com.mitatra.app.data.model.CheckoutResponse
import com.mitatra.app.util.DeliverySlotOption

data class CheckoutUiState(
    val form: CheckoutFormState = CheckoutFormState(),
    val slots: List<DeliverySlotOption> = emptyList(),
    val selectedSlotId: String? = null,
    val isSubmitting: Boolean = false,
    val order: CheckoutResponse? = null,
    val error: String? = null
)
