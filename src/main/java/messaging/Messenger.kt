/*
 * The handler type is channel.MessageHandler, as imported, and it may be null.
 */
package messaging

import channel.MessageHandler

/** The host's message bus: a handler set for a channel name gets the messages sent on it. */
interface Messenger {
    fun setMessageHandler(channel: String, handler: MessageHandler?)
}
