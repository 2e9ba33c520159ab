/*
 * Checks that Prices.formatted and CartTotals.format turn a minor-unit amount string into the
 * currency symbol followed by the major amount with two decimals. Each amount is divided by ten to
 * the power of the minor unit: "1999" with minor unit 2 gives ৳19.99, and with 0 it gives
 * ৳1999.00.
 */
package com.mitatra.app.data

import com.mitatra.app.data.model.CartTotals
import com.mitatra.app.data.model.Prices
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** Amounts arrive as strings in minor units and show as symbol + major amount with two decimals. */
class PriceFormattingTest {
    @Before
    fun setUp() {
        // Fixes the default locale so the decimal separator is a period whatever the machine's
        // locale is.
        Locale.setDefault(Locale.US)
    }

    private fun prices(minorUnit: Int) = Prices("0", "0", null, "BDT", "৳", minorUnit)
    private fun totals(minorUnit: Int) = CartTotals("0", "0", "0", totalShipping = null, currencyMinorUnit = minorUnit, currencySymbol = "৳")

    @Test
    fun productPricesDivideByTheMinorUnit() {
        assertEquals("৳19.99", prices(2).formatted("1999"))
        assertEquals("৳1999.00", prices(0).formatted("1999"))
        // 1500 divided by 10^3 is 1.5, still shown with two decimals.
        assertEquals("৳1.50", prices(3).formatted("1500"))
    }

    @Test
    fun cartTotalsDivideByTheMinorUnit() {
        assertEquals("৳120.50", totals(2).format("12050"))
        assertEquals("৳7.00", totals(0).format("7"))
    }

    @Test
    fun missingOrUnreadableAmountsShowAsZero() {
        // Unparseable text and null both fall back to a zero amount rather than failing.
        assertEquals("৳0.00", prices(2).formatted("abc"))
        assertEquals("৳0.00", totals(2).format(null))
        assertEquals("৳0.00", totals(2).format("n/a"))
    }
}
