/*
 * Treats a null array and a zero-length array alike, as empty.
 */
package helpers

import org.json.JSONArray

object JsonHelper {
    @JvmStatic
    fun isNullOrEmpty(array: JSONArray?): Boolean = array == null || array.length() == 0
}
