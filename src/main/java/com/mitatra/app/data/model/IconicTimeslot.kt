/*
 * One timeslot, with an id, a value and display text, bounded by start and end time parts.
 */
package com.mitatra.app.data.model

data class IconicTimeslot(
    val id: String = "",
    val value: String = "",
    val formatted: String = "",
    val timefrom: IconicTimePart = IconicTimePart(),
    val timeto: IconicTimePart = IconicTimePart()
)
