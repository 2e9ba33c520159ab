/*
 * Carries a server-issued cart session across requests. Each request sends the last stored
 * Cart-Token and Nonce, and any values the response returns overwrite them for the next call.
 */
package com.mitatra.app.data.remote

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored Cart-Token and Nonce headers and saves the ones returned by the server.
 */
class CartSessionInterceptor(context: Context) : Interceptor {
    private val prefs = context.applicationContext
        .getSharedPreferences("mitatra_cart_session", Context.MODE_PRIVATE)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // A missing value adds no header, so a first request goes out without these headers.
        prefs.getString(KEY_CART_TOKEN, null)?.let { builder.header("Cart-Token", it) }
        prefs.getString(KEY_NONCE, null)?.let { builder.header("Nonce", it) }
        val response = chain.proceed(builder.build())
        // Each header is saved on its own, so a response carrying only one keeps the other's old
        // value; nothing here deletes either.
        response.header("Cart-Token")?.let { prefs.edit().putString(KEY_CART_TOKEN, it).apply() }
        response.header("Nonce")?.let { prefs.edit().putString(KEY_NONCE, it).apply() }
        return response
    }

    companion object {
        private const val KEY_CART_TOKEN = "cart_token"
        private const val KEY_NONCE = "nonce"
    }
}
