/*
 * Decodes one channel buffer as a JSON value. Reading consumes the buffer, moving its position to
 * its limit, so reading it again gives null.
 */
package channel

import java.nio.ByteBuffer
import org.json.JSONTokener

object BufferCodec {
    /** Reads the buffer's remaining bytes as one UTF-8 JSON value; an empty buffer gives null. */
    @JvmStatic
    fun read(buffer: ByteBuffer): Any? {
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return if (bytes.isEmpty()) null else JSONTokener(String(bytes, Charsets.UTF_8)).nextValue()
    }
}
