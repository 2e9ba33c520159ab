/*
 * Checks HtmlTextDecoder on named, numeric and repeated entities, curly apostrophes and null
 * input. It also checks htmlToPlainText's removal of tags and extra spaces.
 */
package com.mitatra.app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Store text arrives HTML-encoded, sometimes more than once. */
@RunWith(RobolectricTestRunner::class)
class HtmlTextDecoderTest {
    @Test
    fun namedAndNumericEntitiesDecode() {
        assertEquals("Fish & Meat", HtmlTextDecoder.decode("Fish &amp; Meat"))
        // &#65 is decimal and &#x2d; is hex, and the last reference decodes even without its
        // semicolon.
        assertEquals("A-B", HtmlTextDecoder.decode("&#65;&#x2d;&#66"))
    }

    @Test
    fun textEncodedSeveralTimesDecodesFully() {
        // &amp;amp;amp; carries three extra layers of encoding, and all three must unwrap to a
        // single &.
        assertEquals("Tea & Coffee", HtmlTextDecoder.decode("Tea &amp;amp;amp; Coffee"))
    }

    @Test
    fun curlyApostrophesBecomeStraight() {
        assertEquals("Mother's Day", HtmlTextDecoder.decode("Mother&#8217;s Day"))
        assertEquals("it's", HtmlTextDecoder.decode("it\u2019s"))
    }

    @Test
    fun emptyTextStaysEmptyAndPlainTextDropsTagsAndExtraSpace() {
        assertEquals("", HtmlTextDecoder.decode(null))
        assertEquals("Fresh and crisp", HtmlTextDecoder.htmlToPlainText("<p>Fresh   and <b>crisp</b></p>"))
        // Input made only of whitespace yields an empty string, not a single space.
        assertEquals("", HtmlTextDecoder.htmlToPlainText("   "))
    }
}
