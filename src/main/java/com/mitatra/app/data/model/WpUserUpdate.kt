package com.mitatra.app.data.model

// Profile update request
data class WpUserUpdate(
    val name:       String? = null,
    val first_name: String? = null,
    val last_name:  String? = null,
    val email:      String? = null,
    val password:   String? = null,
    // User meta values keyed by meta key.
    val meta:       Map<String, String>? = null
)
