/*
 * Declares encoding a value to a file with options, reporting the outcome as a Boolean.
 */
package codec

import java.io.File

interface DataEncoder {
    fun encodeStreamToFile(data: Any?, file: File, options: EncodeOptions): Boolean
}
