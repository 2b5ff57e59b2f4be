/*
 * Extends Error rather than Exception, so catch blocks for Exception do not catch it.
 */
package kreflect

class ReflectionError(message: String) : Error(message)
