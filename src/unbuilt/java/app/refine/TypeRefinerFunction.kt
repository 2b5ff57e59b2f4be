package app.refine

import refinement.TypeRefiner
import runtime.ArityLambda
import storage.StorageHandle

// mode only records which constructor built the function; both variants run the same code.
class TypeRefinerFunction private constructor(@JvmField val mode: Int, @JvmField val owner: RefinableConstructor) : ArityLambda(1), Function1<TypeRefiner, Any?> {

	constructor(list: List<Any?>, scope: TypeScope, owner: RefinableConstructor, flag: Boolean) : this(0, owner)
	constructor(sourceContext: StorageHandle, list: List<Any?>, scope: TypeScope, owner: RefinableConstructor, flag: Boolean) : this(1, owner)

	/**
	 * Always returns null for either constructor. The owner's classifier is looked up on every
	 * call, and the refiner is touched only when one exists.
	 */
	override fun invoke(refiner: TypeRefiner): Any? {
		val descriptor = owner.classifier()
		if (descriptor != null) {
			refiner.javaClass
		}
		return null
	}
}
