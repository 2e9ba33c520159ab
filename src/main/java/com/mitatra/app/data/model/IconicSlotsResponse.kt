/*
 * Slot-lookup reply with a success flag, an optional message and nullable data holding the
 * timeslots.
 */
package com.mitatra.app.data.model

data class IconicSlotsResponse(
    val success: Boolean = false,
    val data: IconicSlotsData? = null,
    val message: String? = null
)
