/*
 * The reply type is callbacks.Reply, as imported, and the message arrives untyped and may be null.
 */
package messaging

import callbacks.Reply

/**
 * Handles a decoded message and sends its answer through reply.
 */
interface MessageHandler {
    fun handle(message: Any?, reply: Reply)
}
