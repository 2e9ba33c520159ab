package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName
import kotlin.math.pow

/** Price block; amounts are given in minor units. */
data class Prices(
    val price: String,
    @SerializedName("regular_price") val regularPrice: String,
    @SerializedName("sale_price") val salePrice: String?,
    @SerializedName("currency_code") val currencyCode: String,
    @SerializedName("currency_symbol") val currencySymbol: String,
    @SerializedName("currency_minor_unit") val currencyMinorUnit: Int
) {
    /** Display an amount expressed in minor units as the currency symbol followed by the major amount with two decimals. */
    fun formatted(amount: String): String {
        // An unparseable amount shows as zero. With minor unit 2, "1999" becomes 19.99.
        val major = (amount.toDoubleOrNull() ?: 0.0) / 10.0.pow(currencyMinorUnit)
        // Always two decimals whatever the minor unit; the default locale may make the decimal
        // separator a comma.
        return "$currencySymbol${String.format("%.2f", major)}"
    }
}
