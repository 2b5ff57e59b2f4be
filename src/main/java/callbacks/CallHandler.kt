/*
 * Wraps a message handler and passes each buffer and reply to it unchanged, without reading kind.
 */
package callbacks

import channel.MessageHandler
import java.nio.ByteBuffer
import messaging.Reply

/** Hands each channel message on to its target; kind tells which caller built it. */
class CallHandler(
    val kind: Int,
    val target: MessageHandler,
) : MessageHandler {
    override fun onMessage(dataBuffer: ByteBuffer, reply: Reply) {
        target.onMessage(dataBuffer, reply)
    }
}
