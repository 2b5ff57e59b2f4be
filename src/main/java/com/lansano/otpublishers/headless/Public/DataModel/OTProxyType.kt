/*
 * Models the URL kinds that can be proxied as a sealed class whose one subclass carries a logo
 * URL.
 */
package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** The kinds of URL that may be sent through a proxy domain. */
sealed class OTProxyType(val url: URL) {
    class PCLogo(url: URL) : OTProxyType(url)
}
