package com.mitatra.app.data.model

/**
 * One attribute of a variation as the store sends it, e.g. name "Weight" and value "1 kg".
 */
data class VariationAttribute(
    val name: String,
    val value: String
)
