package com.mitatra.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Checks for a newer release, downloads the APK in the background and
 * hands it to the system installer. Release metadata comes from the small JSON
 * endpoint `/wp-json/mitatra/v1/app-update`, requested with no-cache headers
 * and a cache-busting query parameter.
 */
object AppUpdateManager {
    private const val PREFS = "mitatra_app_updates"
    private const val APK_NAME = "mitatra-update.apk"

    data class Release(
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val notes: String,
        val required: Boolean,
    )

    /** Version code of the installed build. */
    fun currentVersion(): Int = 6

    /** The previously-downloaded build, if any, awaiting a successful install. */
    fun cachedApk(context: Context): File? =
        File(context.cacheDir, APK_NAME).takeIf { it.isFile && it.length() > 0L }

    /** Version code of the cached build (0 when none). */
    fun cachedVersion(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("cached_version", 0)

    /** Queries the release manifest; returns a [Release] only if it is for a newer build. */
    suspend fun check(): Release? = withContext(Dispatchers.IO) {
        // The system property mitatra.updateBaseUrl points runs and tests at another host.
        val url = (System.getProperty("mitatra.updateBaseUrl") ?: "https://www.mudighor.example/").trimEnd('/') +
            "/wp-json/mitatra/v1/app-update?_mitatra_check=${System.currentTimeMillis()}"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.apply {
                connectTimeout = 12_000
                readTimeout = 12_000
                requestMethod = "GET"
                setRequestProperty("Cache-Control", "no-cache, no-store, max-age=0")
                setRequestProperty("Pragma", "no-cache")
            }
            if (connection.responseCode !in 200..299) return@withContext null
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            if (!json.optBoolean("published", false)) return@withContext null
            val code = json.optInt("version_code", 0)
            if (code <= currentVersion()) return@withContext null
            val apkUrl = json.optString("apk_url", "")
            if (!apkUrl.startsWith("https://")) return@withContext null
            Release(
                versionCode = code,
                versionName = json.optString("version_name", "New version"),
                apkUrl = apkUrl,
                notes = json.optString("release_notes", ""),
                required = json.optBoolean("required", false),
            )
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Downloads [release] to cache. Returns the APK file, or null on failure.
     * [onProgress] receives 0..100 when content length is known.
     */
    suspend fun download(
        context: Context,
        release: Release,
        onProgress: (Int) -> Unit,
    ): File? = withContext(Dispatchers.IO) {
        val part = File(context.cacheDir, "$APK_NAME.part")
        val target = File(context.cacheDir, APK_NAME)
        try {
            val connection = (URL(release.apkUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                instanceFollowRedirects = true
            }
            connection.connect()
            if (connection.responseCode !in 200..299) {
                connection.disconnect()
                return@withContext null
            }
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var written = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        written += read
                        if (total > 0) {
                            onProgress((written * 100 / total).toInt().coerceIn(0, 100))
                        }
                    }
                }
            }
            connection.disconnect()
            if (part.length() <= 0L || (total > 0 && part.length() != total)) {
                part.delete()
                return@withContext null
            }
            if (target.exists()) target.delete()
            if (!part.renameTo(target)) {
                part.copyTo(target, overwrite = true)
                part.delete()
            }
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt("cached_version", release.versionCode).apply()
            target
        } catch (e: Exception) {
            part.delete()
            null
        }
    }

    /** Hands a downloaded APK to the package installer. */
    fun install(context: Context, apk: File) {
        val uri = FileProvider.getUriForFile(
            context, "com.mitatra.app.fileprovider", apk,
        )
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /** Removes the cached APK once its version is installed. */
    fun clearIfInstalled(context: Context) {
        if (cachedVersion(context) <= currentVersion()) {
            cachedApk(context)?.delete()
            File(context.cacheDir, "$APK_NAME.part").delete()
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove("cached_version").apply()
        }
    }
}
