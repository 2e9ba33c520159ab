/*
 * Turns HTML-escaped text into plain text. Numeric character references are decoded first.
 * Android's Html parser then runs until the text stops changing or the pass limit is reached.
 * Typographic single quotes are folded to an ASCII apostrophe. htmlToPlainText adds whitespace
 * tidying on top of decode.
 */
package com.mitatra.app.util

import android.text.Html

object HtmlTextDecoder {

    fun decode(value: String?): String {
        // Null and empty input both return an empty string; a blank but non-empty string still
        // goes through decoding.
        if (value.isNullOrEmpty()) return value.orEmpty()

        // Numeric entities decode with or without the trailing semicolon, so "&#65" and "&#x41;"
        // both become "A".
        var decoded = value.replace(numericEntity) { match ->
            val raw = match.groupValues[1]
            val codePoint = raw.removePrefix("x")
                .removePrefix("X")
                .toIntOrNull(
                    if (raw.startsWith("x", ignoreCase = true)) 16 else 10
                )

            if (codePoint != null && Character.isValidCodePoint(codePoint)) {
                String(Character.toChars(codePoint))
            } else {
                // A reference whose number does not parse or is not a valid code point is left
                // exactly as written.
                match.value
            }
        }

        // Unescape up to three times to handle multiply-encoded text.
        for (i in 0 until 3) {
            val next = Html.fromHtml(decoded, Html.FROM_HTML_MODE_LEGACY).toString()
            if (next == decoded) break
            decoded = next
        }

        return decoded
            .replace('\u2018', '\'')
            .replace('\u2019', '\'')
            .replace('\u201A', '\'')
            .replace('\u02BC', '\'')
            .replace('\uFF07', '\'')
    }

    fun htmlToPlainText(value: String?): String {
        if (value.isNullOrBlank()) return ""
        return decode(value)
            .replace(Regex("[\\t\\r ]+"), " ")
            .replace(Regex("\\n{3,}"), "\n\n")
            .trim()
    }

    private val numericEntity = Regex("&#(x[0-9A-Fa-f]+|[0-9]+);?")
}
