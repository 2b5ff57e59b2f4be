/*
 * Gives a proxy type's URL as a string; the result is never null.
 */
package com.lansano.otpublishers.headless.Public.DataModel

object OTCustomConfigurator {
    /** No proxy domain is configured, so each URL keeps its own domain. */
    @JvmStatic
    fun getProxyDomainURLString(type: OTProxyType): String? = type.url.toString()
}
