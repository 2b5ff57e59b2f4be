/*
 * Declares a one-method callback that delivers an answer, which may be null.
 */
package callbacks

/**
 * Sends the answer to a message.
 */
fun interface Reply {
    fun send(reply: Any?)
}
