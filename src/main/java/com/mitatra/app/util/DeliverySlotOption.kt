/*
 * A slot offered for choice, with its id, shown label and day.
 */
package com.mitatra.app.util

data class DeliverySlotOption(
    val id: String,
    val label: String,
    val isTomorrow: Boolean
)
