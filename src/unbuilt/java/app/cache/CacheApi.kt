/*
 * Holds a messenger and one lazily created codec shared by all instances.
 */
package app.cache

import messaging.BinaryMessenger

class CacheApi(val binaryMessenger: BinaryMessenger) {
  companion object {
    val messageCodec: StandardMessageCodec by lazy { StandardMessageCodec() }
  }
}
