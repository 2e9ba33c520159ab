/*
 * Pins DeliverySlots to fixed clock times and checks which of today's three slots are open. It
 * also checks where each cut-off falls and when tomorrow's three slots take over.
 */
package com.mitatra.app.util

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Today's slots stay open until one minute before they start; once all are closed, tomorrow's are offered. */
class DeliverySlotsTest {
    /**
     * Seconds and milliseconds are zeroed so each time falls exactly on a minute, which keeps the
     * one-minute cut-off checks exact.
     */
    private fun at(hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        set(2025, Calendar.MARCH, 10, hour, minute, 0)
        set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun earlyInTheDayEveryTodaySlotIsOpen() {
        val slots = DeliverySlots.availableSlots(at(8, 0))
        assertEquals(listOf("today_0", "today_1", "today_2"), slots.map { it.id })
        assertEquals(AppConfig.DELIVERY_SLOT_DISPLAY_LABELS_TODAY, slots.map { it.label })
    }

    @Test
    fun aSlotClosesOneMinuteBeforeItStarts() {
        // today_0 is still offered, and is the default, at 10:58 but gone at 10:59. today_2, the
        // last slot, is still open at 20:58.
        assertEquals("today_0", DeliverySlots.defaultSlot(at(10, 58))?.id)
        assertEquals(listOf("today_1", "today_2"), DeliverySlots.availableSlots(at(10, 59)).map { it.id })
        assertEquals(listOf("today_2"), DeliverySlots.availableSlots(at(20, 58)).map { it.id })
    }

    @Test
    fun afterTheLastCutOffTomorrowsSlotsAreOffered() {
        // At 20:59 the last of today's slots has closed, so all three slots offered are
        // tomorrow's.
        val now = at(20, 59)
        val slots = DeliverySlots.availableSlots(now)
        assertEquals(listOf("tomorrow_0", "tomorrow_1", "tomorrow_2"), slots.map { it.id })
        assertTrue(slots.all { it.isTomorrow })
        assertEquals(AppConfig.DELIVERY_SLOT_DISPLAY_LABELS_TOMORROW, slots.map { it.label })
        // The caller's calendar is not moved to tomorrow.
        assertEquals(10, now.get(Calendar.DAY_OF_MONTH))
    }
}
