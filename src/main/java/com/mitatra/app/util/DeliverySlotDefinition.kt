/*
 * Start and end of a daily delivery window, as 24-hour hour and minute values.
 */
package com.mitatra.app.util

data class DeliverySlotDefinition(
    val startHour: Int,
    val startMinute: Int,
    val endHour: Int,
    val endMinute: Int
)
