package com.lansano.otpublishers.headless.Internal.Event

/**
 * A pool of byte buffers: d hands out a buffer of at least size bytes, reusing one given back by h
 * when one is large enough.
 */
class b_2 {
    private val free = ArrayList<ByteArray>()

    @Synchronized
    fun d(size: Int, type: Class<ByteArray>): ByteArray {
        val index = free.indexOfFirst { it.size >= size }
        return type.cast(if (index >= 0) free.removeAt(index) else ByteArray(size))
    }

    @Synchronized
    fun h(buffer: ByteArray) {
        free.add(buffer)
    }
}
