/*
 * Declares the receiver of a raw message buffer and of the reply to answer it with.
 */
package channel

import java.nio.ByteBuffer
import messaging.Reply

interface MessageHandler {
    fun onMessage(dataBuffer: ByteBuffer, reply: Reply)
}
