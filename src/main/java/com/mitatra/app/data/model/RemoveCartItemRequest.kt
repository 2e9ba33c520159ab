package com.mitatra.app.data.model

/**
 * Targets one cart line by its key for removal.
 */
data class RemoveCartItemRequest(
    val key: String
)
