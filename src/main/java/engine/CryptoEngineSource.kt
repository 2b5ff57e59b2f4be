/*
 * createEngine returns an untyped engine, and @Throws makes Java callers handle the two lookup
 * exceptions.
 */
package engine

import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.NoSuchPaddingException

interface CryptoEngineSource {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun createEngine(algorithm: String, provider: Provider?): Any
}
