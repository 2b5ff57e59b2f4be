/*
 * handle may return an untyped result for the failure, including null.
 */
package failure

interface FailureHandler {
    fun handle(failure: Failure): Any?
}
