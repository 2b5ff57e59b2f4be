package reflection

/** Manages the stores found by reflection. */
open class StoreManager
