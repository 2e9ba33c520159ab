/*
 * Keeps one Coil ImageLoader for the whole app, built at most once under a lock. Both get and
 * prefetchProducts call initialize first. Prefetches run on an IO scope. The latest prefetch job
 * is kept so the next call can cancel it.
 */
package com.mitatra.app

import android.content.Context
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.mitatra.app.data.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MitatraImageLoader {
    /**
     * Volatile so the unlocked null check in initialize sees a loader that another thread has
     * already set.
     */
    @Volatile
    private var loader: ImageLoader? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var prefetchJob: Job? = null

    fun initialize(context: Context) {
        // The fast path skips the lock once the loader is built; the second check inside the lock
        // stops two threads from both building one.
        if (loader != null) return

        synchronized(this) {
            if (loader != null) return

            val appContext = context.applicationContext
            loader = ImageLoader.Builder(appContext)
                .memoryCache {
                    MemoryCache.Builder(appContext)
                        .maxSizePercent(0.25)
                        .build()
                }
                .diskCache {
                    DiskCache.Builder()
                        .directory(appContext.cacheDir.resolve("mitatra_product_images"))
                        .maxSizeBytes(200L * 1024L * 1024L)
                        .build()
                }
                // Ignore HTTP cache headers when caching images.
                .respectCacheHeaders(false)
                .build()
        }
    }

    fun get(context: Context): ImageLoader {
        initialize(context)
        return loader!!
    }

    /**
     * Warms the memory and disk caches with the first image of up to 8 products.
     * Only the first 4 images are kept in the memory cache; a new call cancels the previous prefetch.
     */
    fun prefetchProducts(context: Context, products: List<Product>) {
        val imageLoader = get(context)
        val urls = products
            .mapNotNull { product ->
                product.images.firstOrNull()?.thumbnail ?: product.images.firstOrNull()?.src
            }
            .filter { it.isNotBlank() }
            .distinct()
            .take(8)

        if (urls.isEmpty()) return

        synchronized(this) {
            prefetchJob?.cancel()
        }

        val job = scope.launch {
            urls.forEachIndexed { index, url ->
                val request = ImageRequest.Builder(context.applicationContext)
                    .data(url)
                    .memoryCachePolicy(if (index < 4) CachePolicy.ENABLED else CachePolicy.DISABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .networkCachePolicy(CachePolicy.ENABLED)
                    .build()
                imageLoader.execute(request)
                // Pauses 80 ms between requests but not after the last one, so 8 URLs add 7
                // pauses, or 560 ms.
                if (index < urls.lastIndex) delay(80)
            }
        }
        synchronized(this) {
            prefetchJob = job
        }
    }
}
