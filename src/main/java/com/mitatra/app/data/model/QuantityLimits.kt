/*
 * Pairs a minimum and a maximum quantity as whole numbers.
 */
package com.mitatra.app.data.model

data class QuantityLimits(
    val minimum: Int,
    val maximum: Int
)
