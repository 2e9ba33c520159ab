/*
 * Line totals kept as strings, plus the currency's minor-unit count and symbol; Gson maps the
 * snake_case keys, and no field has a default.
 */
package com.mitatra.app.data.model

import com.google.gson.annotations.SerializedName

data class LineTotals(
    @SerializedName("line_subtotal")
    val lineSubtotal: String,
    @SerializedName("line_total")
    val lineTotal: String,
    @SerializedName("currency_minor_unit")
    val currencyMinorUnit: Int,
    @SerializedName("currency_symbol")
    val currencySymbol: String
)
