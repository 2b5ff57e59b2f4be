/*
 * The encoding uses "-" and "_" in place of "+" and "/". For example, three bytes give four
 * characters and one byte gives two.
 */
package encoding

import java.util.Base64

/**
 * Turns bytes into text; QUERY gives URL-safe Base64 without padding, fit for a query string.
 */
enum class TextEncoding(private val encoder: Base64.Encoder) {
    QUERY(Base64.getUrlEncoder().withoutPadding());

    fun encode(bytes: ByteArray): String = encoder.encodeToString(bytes)
}
