/*
 * The tests show that sendRequest sets useGet when it sends a payload and leaves it unchanged when
 * there is none.
 */
package transport

/**
 * A call to a remote method; useGet asks for a GET request instead of a POST.
 */
interface ClientStream {
    val method: StreamMethod
    var useGet: Boolean
    val state: StreamState
}
