package util

/** The process-wide service registry. */
class ServiceRegistry private constructor() {
    companion object {
        private val shared = ServiceRegistry()

        @JvmStatic
        fun getInstance(): ServiceRegistry = shared
    }
}
