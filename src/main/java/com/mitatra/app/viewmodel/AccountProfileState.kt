/*
 * Immutable profile-form snapshot; isLoading starts true, text fields start empty, and changes
 * arrive as copy()-made instances.
 */
package com.mitatra.app.viewmodel

data class AccountProfileState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val error: String? = null,
    val success: String? = null,
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val newPassword: String = ""
)
