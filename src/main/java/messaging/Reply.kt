package messaging

/** The answer path the messenger hands with each message. */
interface Reply
