/*
 * Keeps the header-writing function private, so sending goes through sendHeaders, which passes the
 * headers and path on unchanged.
 */
package transport

import headers.MetadataHeaders

/**
 * The sending side of a stream: headers go out through writer, with the request path. Callers
 * hold lock while they send.
 */
class StreamState(private val writer: (MetadataHeaders, String) -> Unit) {
    val lock = Any()

    companion object {
        @JvmStatic
        fun sendHeaders(state: StreamState, headers: MetadataHeaders, path: String) {
            state.writer(headers, path)
        }
    }
}
