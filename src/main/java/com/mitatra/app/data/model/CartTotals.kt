/*
 * Carries cart amounts as strings in minor units, with the currency symbol and minor-unit count,
 * and turns any amount into a display string.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class CartTotals(
    @SerializedName("total_items") val totalItems: String,
    @SerializedName("total_price") val totalPrice: String,
    @SerializedName("total_tax")   val totalTax: String,
    @SerializedName("total_discount") val totalDiscount: String? = null,
    @SerializedName("total_discount_tax") val totalDiscountTax: String? = null,
    @SerializedName("total_shipping") val totalShipping: String?,
    @SerializedName("currency_minor_unit") val currencyMinorUnit: Int,
    @SerializedName("currency_symbol")  val currencySymbol: String
) {
    /** Format a price-string (in minor units) into a "$X.XX"-style display string. */
    fun format(amount: String?): String {
        // A null or unparsable amount shows as zero instead of failing.
        val value = (amount ?: "0").toDoubleOrNull() ?: 0.0
        // For example, minor unit 2 and amount "1999" give 19.99.
        val divisor = Math.pow(10.0, currencyMinorUnit.toDouble())
        val major = value / divisor
        // Always prints two decimals, even if currencyMinorUnit is 0 or 3, in the default locale.
        val formatted = String.format("%.2f", major)
        return "$currencySymbol$formatted"
    }
}
