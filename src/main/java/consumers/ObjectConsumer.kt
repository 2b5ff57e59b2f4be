/*
 * Takes any value, null included, and hands nothing back.
 */
package consumers

interface ObjectConsumer {
    fun accept(value: Any?)
}
