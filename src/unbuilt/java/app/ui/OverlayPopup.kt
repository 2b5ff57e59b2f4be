/*
 * One class with four constructors reuses seven untyped fields for unrelated jobs, so each field's
 * meaning depends on which constructor ran. The Context constructor inflates a popup view and
 * fills window layout parameters. The next builds a metadata store from two key holders, a bounded
 * entry list and a marked reference, and another records work configuration. Only the annotation
 * constructor prepares what the ArgumentVisitor methods read, since they cast titleView and
 * context to the loader, bounds to the class id and rootView to the argument map; on any other
 * instance these calls throw ClassCastException.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.work.impl.WorkDatabase

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicMarkableReference

import annotations.AnnotationInstance
import binaryclass.ArgumentVisitor
import binaryclass.ArrayVisitor
import constants.ClassLiteral
import constants.ClassLiteralArg
import constants.ConstantArg
import constants.EnumEntryArg
import constants.NormalClassLiteral
import descriptors.ClassDecl
import descriptors.SourceRef
import entries.EntryList
import executors.TaskRunner
import filestore.FileStore
import foreground.ForegroundHandler
import jvmnames.SpecialAnnotations
import loading.AnnotationLoader
import names.ClassIdentifier
import names.SimpleName
import sessionfiles.MetadataFiles
import usermeta.KeysHolder
import visitors.NestedAnnotationVisitor
import work.WorkSpecRecord
import workconfig.DefaultParams
import workconfig.WorkConfig
import workers.BackgroundWorker

// One class serves several roles (popup holder, annotation argument collector, metadata store,
// worker builder); each constructor decides what the shared fields hold.
class OverlayPopup : ArgumentVisitor {

	/**
	 * Typed Any? because each constructor stores a different kind of object here; readers must
	 * cast to whatever their constructor stored.
	 */
	@JvmField val layoutParams: Any?
	@JvmField val bounds: Any?
	@JvmField val location: Any?
	@JvmField val screenLocation: Any?

	@JvmField val context: Any?
	@JvmField var titleView: Any? = null
	/**
	 * Holds the inflated view, the background worker, the argument map or the foreground handler,
	 * depending on the constructor.
	 */
	@JvmField val rootView: Any?

	constructor(context: Context) {
		this.layoutParams = WindowManager.LayoutParams()
		this.bounds = Rect()
		this.location = IntArray(2)
		this.screenLocation = IntArray(2)
		this.context = context
		this.rootView = LayoutInflater.from(context).inflate(2131427355, null)
		// The title is looked up inside the inflated root, so it is null if that layout lacks the
		// id.
		this.titleView = (rootView as View).findViewById<TextView>(2131231230)
		(layoutParams as WindowManager.LayoutParams).title = OverlayPopup::class.java.simpleName
		(layoutParams as WindowManager.LayoutParams).packageName = context.packageName
		(layoutParams as WindowManager.LayoutParams).type = 1002
		(layoutParams as WindowManager.LayoutParams).width = -2
		(layoutParams as WindowManager.LayoutParams).height = -2
		(layoutParams as WindowManager.LayoutParams).format = -3
		(layoutParams as WindowManager.LayoutParams).windowAnimations = 2131820548
		(layoutParams as WindowManager.LayoutParams).flags = 24
	}
	/**
	 * The two key holders differ only in their flag, and the entry list starts empty with
	 * maxEntries set to 128.
	 */
	constructor(title: String, config: FileStore, handler: BackgroundWorker) {
		this.layoutParams = KeysHolder(this, false)
		this.bounds = KeysHolder(this, true)
		val holder = EntryList()
		holder.items = ArrayList<Any>()
		holder.maxEntries = 128
		this.location = holder
		// The reference starts out holding null, unmarked.
		this.screenLocation = AtomicMarkableReference<Any?>(null, false)
		this.titleView = title
		this.context = MetadataFiles(config)
		this.rootView = handler
	}
	/**
	 * titleView and context both hold the same loader, so finishAnnotation reads it through
	 * titleView while the array, annotation and constant visits read it through context.
	 */
	constructor(pcUi: AnnotationLoader, descriptor: ClassDecl, classId: ClassIdentifier, list: List<Any>, source: SourceRef) {
		this.titleView = pcUi
		this.layoutParams = descriptor
		this.bounds = classId
		this.location = list
		this.screenLocation = source
		this.context = pcUi
		// Starts empty and is filled by putArgument as arguments are visited.
		this.rootView = HashMap<SimpleName?, ConstantArg>()
	}
	constructor(context: Context, layoutParams: WorkConfig, routeCallbackHost: TaskRunner, rootView: ForegroundHandler, database: WorkDatabase, store: WorkSpecRecord, items: ArrayList<*>) {
		DefaultParams()
		this.context = context.applicationContext
		this.titleView = routeCallbackHost
		this.rootView = rootView
		this.layoutParams = layoutParams
		this.bounds = database
		this.location = store
		this.screenLocation = items
	}

	/**
	 * A repeated name overwrites the earlier value, and a null name is a valid key.
	 */
	fun putArgument(name: SimpleName?, value: ConstantArg) {
		(rootView as HashMap<SimpleName?, ConstantArg>)[name] = value
	}

	/**
	 * Adds the finished annotation to the list in location unless the loader skips its class.
	 */
	override fun finishAnnotation() {
		val pcUi = titleView as AnnotationLoader
		val annotationClassId = bounds as ClassIdentifier
		val arguments = rootView as HashMap<SimpleName?, ConstantArg>
		// For a container annotation whose value is a normal class literal, the contained class is
		// checked first; if that class is skipped, the container is dropped even when its own
		// class is not.
		if (annotationClassId == SpecialAnnotations.CONTAINER_ID) {
			val valueArg = arguments[SimpleName.of("value")]
			val classLiteralArg = if (valueArg is ClassLiteralArg) valueArg else null
			val normalClass = classLiteralArg?.value as? NormalClassLiteral
			if (normalClass != null) {
				if (pcUi.isSkipped(normalClass.literal.classId)) return
			}
		}
		// The instance combines the descriptor's default type, the collected arguments and the
		// source stored by the constructor.
		if (!pcUi.isSkipped(annotationClassId)) {
			(location as MutableList<Any?>).add(
				AnnotationInstance((layoutParams as ClassDecl).defaultType(), arguments, screenLocation as SourceRef)
			)
		}
	}

	/**
	 * Stores the class literal under the given name.
	 */
	override fun putPrimitive(name: SimpleName?, value: ClassLiteral) {
		putArgument(name, ClassLiteralArg(value))
	}

	override fun visitArray(name: SimpleName?): ArrayVisitor {
		// Array arguments go to a separate visitor built from the loader, the name and this
		// instance.
		return com.google.firebase.messaging.t_2(context as AnnotationLoader, name, this)
	}

	override fun visitAnnotation(classId: ClassIdentifier, name: SimpleName?): ArgumentVisitor {
		// Each nested annotation gets its own element list and a loader-made visitor with no
		// source, and the returned wrapper links it back to this instance under the given name.
		val list = ArrayList<Any?>()
		val pcUi = context as AnnotationLoader
		val nestedVisitor = pcUi.createArgumentVisitor(classId, SourceRef.NO_SOURCE, list)
		return NestedAnnotationVisitor().also { visitor ->
			visitor.target = nestedVisitor
			visitor.parent = this
			visitor.name = name
			visitor.elements = list
			visitor.delegate = nestedVisitor
		}
	}

	override fun visitEnumEntry(name: SimpleName?, enumClassId: ClassIdentifier, enumEntryName: SimpleName) {
		// Stores the enum class and entry name as one argument under the given name.
		putArgument(name, EnumEntryArg(enumClassId, enumEntryName))
	}

	override fun visitConstant(name: SimpleName?, value: Any?) {
		// The loader converts the raw value into a constant argument before it is stored under the
		// name.
		putArgument(name, AnnotationLoader.createConstant(context as AnnotationLoader, name, value))
	}
}
