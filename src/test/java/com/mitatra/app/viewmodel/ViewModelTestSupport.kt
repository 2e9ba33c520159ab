package com.mitatra.app.viewmodel

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Lets viewModelScope (main looper) and the repositories' IO work run until [condition] holds: the
 * paused main looper is idled and its clock moved on 20 ms at a time, so debounce delays pass too.
 */
internal fun awaitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out after $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
