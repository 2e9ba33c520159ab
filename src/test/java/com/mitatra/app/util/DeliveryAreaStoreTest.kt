/*
 * Checks that DeliveryAreaStore.sync returns the stub's areas in their served order, and that
 * cached then returns the same list.
 */
package com.mitatra.app.util

import com.mitatra.app.AppTestSupport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Delivery areas come from the server and are kept for when it cannot be reached. */
@RunWith(RobolectricTestRunner::class)
class DeliveryAreaStoreTest {
    @Test
    fun syncCachesTheServersAreas() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Reset before syncing, so the stub serves its default area list.
        AppTestSupport.stub().reset()
        val areas = DeliveryAreaStore.sync(app)
        assertEquals(listOf("Gazipur Sadar", "Joydebpur", "Tongi", "Board Bazar", "Konabari", "Chandona Chowrasta"), areas)
        assertEquals(areas, DeliveryAreaStore.cached(app))
    }
}
