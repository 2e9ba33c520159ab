/*
 * Holds one entry in an order's tracking history, with every field as text.
 */
package com.mitatra.app.data.model

data class OrderTrackingEvent(
    val status: String = "",
    val label: String = "",
    val timestamp: String = "",
    val message: String = "",
)
