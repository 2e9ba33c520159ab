/*
 * Pairs a namespace string with a map of string keys to string values.
 */
package com.mitatra.app.data.model

data class StoreApiExtensionUpdateRequest(
    val namespace: String,
    val data: Map<String, String>
)
