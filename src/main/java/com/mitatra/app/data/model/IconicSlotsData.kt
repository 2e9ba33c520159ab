/*
 * Wraps the list of timeslots, which is empty by default.
 */
package com.mitatra.app.data.model

data class IconicSlotsData(
    val timeslot: List<IconicTimeslot> = emptyList()
)
