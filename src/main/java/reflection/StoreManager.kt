package reflection

/** Manages the stores found by reflection; description names it. */
open class StoreManager {
    companion object {
        @JvmField
        val description: String = StoreManager::class.java.simpleName
    }
}
