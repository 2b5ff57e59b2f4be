/*
 * Sends the stored string through the session's sink when invoked.
 */
package app.consent.task

class ConsentEventTask(
    private val owner: ConsentSession,
    private val value: String
) {
    operator fun invoke() = owner.sink.send(value)
}
