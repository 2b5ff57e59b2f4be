package transport

/**
 * The remote method a stream calls, by its full name, such as "service/Method".
 */
class StreamMethod(val fullName: String)
