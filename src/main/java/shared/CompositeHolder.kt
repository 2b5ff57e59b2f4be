package shared

/**
 * Like MultiplexCallback, one class for several roles: kind selects the role and owner is the
 * object it serves, such as the toolbar whose menu items it reports.
 */
class CompositeHolder(@JvmField val kind: Int, val owner: Any? = null)
