/*
 * Binds a channel name to a messenger, so a handler set here is registered under that name; codec
 * and taskQueue are stored but not read.
 */
package channel

import callbacks.CallHandler
import messaging.Messenger

/** A named channel on a messenger, speaking the given codec. */
class Channel(
    val messenger: Messenger,
    val name: String,
    val codec: MethodCodec,
    val taskQueue: Any?,
) {
    /** The handler gets every message sent on this channel; null removes it. */
    fun setHandler(handler: CallHandler?) {
        messenger.setMessageHandler(name, handler)
    }
}
