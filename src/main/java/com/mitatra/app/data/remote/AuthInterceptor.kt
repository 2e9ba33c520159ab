/*
 * Adds a Bearer Authorization header to outgoing requests whenever AuthSessionManager holds a
 * usable token.
 */
package com.mitatra.app.data.remote

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Attaches the saved session token as a Bearer Authorization header when available.
 */
class AuthInterceptor(context: Context) : Interceptor {
    private val session = AuthSessionManager(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read from preferences on every request, so a login or logout applies to the
        // next call without rebuilding the client.
        val token = session.accessToken
        val request = chain.request()
        // A null, empty or whitespace-only token leaves the request unchanged; header() replaces
        // any Authorization value already set.
        val newRequest = if (!token.isNullOrBlank()) {
            request.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            request
        }
        return chain.proceed(newRequest)
    }
}
