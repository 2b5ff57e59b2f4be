/*
 * Declares how a call reports its outcome; of the failure fields, only message is non-null.
 */
package channels

/**
 * Receives the result of a call: a success value, or an error code, message and details.
 */
interface ResultSink {
    fun succeed(result: Any?)

    fun fail(code: String?, message: String, details: Any?)
}
