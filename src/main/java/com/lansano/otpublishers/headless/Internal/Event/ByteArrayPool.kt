/*
 * Recycles byte arrays, and both methods lock the pool, so threads may share it.
 */
package com.lansano.otpublishers.headless.Internal.Event

/**
 * A pool of byte buffers: get hands out a buffer of at least size bytes, reusing one given back by
 * put when one is large enough.
 */
class ByteArrayPool {
    private val free = ArrayList<ByteArray>()

    @Synchronized
    fun get(size: Int, type: Class<ByteArray>): ByteArray {
        // This is first fit: with a 4096-byte and then a 512-byte array free, get(100) returns the
        // 4096-byte one, so callers must not assume the exact size.
        val index = free.indexOfFirst { it.size >= size }
        return type.cast(if (index >= 0) free.removeAt(index) else ByteArray(size))
    }

    @Synchronized
    fun put(buffer: ByteArray) {
        free.add(buffer)
    }
}
