/*
 * Declares feeding a key's bytes and a value into a message digest.
 */
package codec

import java.security.MessageDigest

interface DigestUpdater {
    fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest)
}
