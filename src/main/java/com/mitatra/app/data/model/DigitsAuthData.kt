/*
 * Auth payload whose snake_case token keys Gson maps to camelCase; every field is nullable, so
 * callers must null-check.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class DigitsAuthData(
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("token_type")
    val tokenType: String? = null,
    val code: String? = null,
    val msg: String? = null
)
