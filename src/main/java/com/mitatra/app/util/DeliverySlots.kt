/*
 * Turns the configured daily delivery windows into slots a user can choose. availableSlots builds
 * today's slots and drops those past their cutoff. Only if none remain does it offer every
 * configured slot for tomorrow. defaultSlot takes the first entry of that result.
 */
package com.mitatra.app.util

import java.util.Calendar

object DeliverySlots {

    fun availableSlots(now: Calendar = Calendar.getInstance()): List<DeliverySlotOption> {
        val today = buildSlotsFor(now, isTomorrow = false, now = now)
            .filterNot { it.isPastCutoff }
        // Tomorrow's slots are offered only when every one of today's slots has closed, so the
        // result never mixes the two days.
        if (today.isNotEmpty()) return today.map { it.option }

        val tomorrow = (now.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, 1)
        }

        return buildSlotsFor(tomorrow, isTomorrow = true, now = now)
            .map { it.option }
    }

    fun defaultSlot(now: Calendar = Calendar.getInstance()): DeliverySlotOption? =
        availableSlots(now).firstOrNull()

    private fun buildSlotsFor(
        day: Calendar,
        isTomorrow: Boolean,
        now: Calendar
    ): List<InternalSlot> = AppConfig.DELIVERY_SLOTS.mapIndexed { index, slot ->
        val start = (day.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, slot.startHour)
            set(Calendar.MINUTE, slot.startMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A today slot is closed from one minute before its start.
        val cutoff = (start.clone() as Calendar).apply { add(Calendar.MINUTE, -1) }
        // Tomorrow's slots are never past. For example, a 10:00 slot closes at 09:59:00, so any
        // now at 09:59:00 or later marks it past.
        val isPast = !isTomorrow && !now.before(cutoff)
        val dayPrefix = if (isTomorrow) "Tomorrow" else "Today"
        val timeLabel = "${formatHour(slot.startHour, slot.startMinute)} - ${formatHour(slot.endHour, slot.endMinute)}"
        val customLabel = if (isTomorrow) {
            AppConfig.DELIVERY_SLOT_DISPLAY_LABELS_TOMORROW.getOrNull(index)
        } else {
            AppConfig.DELIVERY_SLOT_DISPLAY_LABELS_TODAY.getOrNull(index)
        }?.takeIf { it.isNotBlank() }
        // A non-blank configured label at the same index replaces the generated one, such as
        // "Today, 9 AM - 11:30 AM".
        val label = customLabel ?: "$dayPrefix, $timeLabel"
        InternalSlot(
            option = DeliverySlotOption(
                id = "${if (isTomorrow) "tomorrow" else "today"}_$index",
                label = label,
                isTomorrow = isTomorrow
            ),
            isPastCutoff = isPast
        )
    }

    private fun formatHour(hour: Int, minute: Int): String {
        // Maps 0 to 12 and 13-23 to 1-11, while 12 stays 12 and is marked PM. For example, 0:05
        // gives "12:05 AM" and 15:00 gives "3 PM".
        val hour12 = when {
            hour == 0 -> 12
            hour > 12 -> hour - 12
            else -> hour
        }
        val amPm = if (hour < 12) "AM" else "PM"
        return if (minute == 0) "$hour12 $amPm" else "$hour12:${minute.toString().padStart(2, '0')} $amPm"
    }

    private data class InternalSlot(
        val option: DeliverySlotOption,
        val isPastCutoff: Boolean
    )
}
