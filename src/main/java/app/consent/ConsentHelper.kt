/*
 * Bundles many small callback and factory implementations into one class, plus static helpers for
 * accessibility, display models, labels and a consent upload. The constructor's type number picks
 * the behavior of get, createEngine and toString. Most other callbacks ignore their input, return
 * fixed values, or only check a cast. The companion helpers are stateless except for
 * sharedInstance and the two prebuilt instances. The consent path runs sendGoogleAdConsent, which
 * loads the stored common data, then sendWithCommonData, which builds the JSON payload and posts
 * it.
 */
package app.consent

import analytics.AnalyticsClient
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Path
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.accessibility.AccessibilityManager
import callbacks.CallHandler
import channel.BufferCodec
import channel.Channel
import channel.MessageHandler
import channel.MethodCodec
import com.bumptech.glide.OTUtils
import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.L1_2
import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.d2_2
import com.google.android.gms.internal.measurement.e2_2
import com.google.android.gms.internal.measurement.f2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkRequestHandler
import com.lansano.otpublishers.headless.Internal.OtStringUtils
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore
import com.lansano.otpublishers.headless.Internal.profile.ProfileManager
import com.lansano.otpublishers.headless.accessibility.AnnouncementRunnable
import consumers.ObjectConsumer
import display.ActionModel
import display.ButtonModel
import display.TextModel
import drm.ReferenceFactory
import drm.SessionKey
import drm.SessionListener
import drm.SessionReference
import engine.CryptoEngineSource
import extractor.EmptyTrackSink
import extractor.OutputSink
import extractor.SeekInfo
import extractor.TrackSink
import failure.Failure
import failure.FailureHandler
import fragment.FragmentHostActivity
import loader.LoadCallback
import loader.Loadable
import loader.Reference
import loader.ReleaseListener
import loader.RetryPolicy
import media.MediaLoadable
import messaging.Messenger
import messaging.Reply
import parsing.BooleanParser
import proto.ActionProto
import proto.ButtonProto
import proto.TextProto
import providers.EventStorageFactory
import reflection.StoreManager
import retry.RetryAction
import scroll.ScrollCallback
import storage.EventStorage
import storage.StorageCallback
import prefs.LogUtils
import util.RecordBuilder
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * type is the only instance state and is fixed at construction; the secondary constructors differ
 * only in which type number they pass and in the channel registration side effect.
 */
class ConsentHelper(
    @JvmField val type: Int,
) : AddTagsResult,
    ScrollCallback,
    ReferenceFactory,
    ObjectConsumer,
    LoadCallback,
    MessageHandler,
    EventStorageFactory,
    CryptoEngineSource,
    ReleaseListener,
    OutputSink,
    FailureHandler {
    /**
     * The extra argument is accepted but not stored, so this behaves exactly like the primary
     * constructor with the same type.
     */
    constructor(
        type: Int,
        extra: Any?,
    ) : this(type)

    /**
     * Both arguments are ignored; every instance built this way gets type 27.
     */
    constructor(
        storageManager: StoreManager,
        samWithReceiverResolvers: List<*>,
    ) : this(27)

    /**
     * Builds a type 18 instance and, as a side effect of construction, installs a CallHandler
     * built with this instance on a channel over the given messenger; each construction installs
     * another handler.
     */
    constructor(messenger: Messenger) : this(18) {
        val handler = CallHandler(26, this)
        // The channel uses MethodCodec.INSTANCE for its messages, and the fourth argument is
        // passed as null.
        Channel(messenger, "flutter/deferredcomponent", MethodCodec.INSTANCE, null).setHandler(handler)
    }

    override fun onLoadFinished(
        loadable: Loadable,
        timeMs: Long,
        durationMs: Long,
    ) {
        // The cast fails with ClassCastException for any loadable that is not a MediaLoadable;
        // nothing else happens on load completion.
        val mediaLoadable = loadable as MediaLoadable
    }

    override fun onLoadFailed(
        loadable: Loadable,
        timeMs: Long,
        durationMs: Long,
        error: IOException,
        errorCount: Int,
    ): RetryAction {
        // Same type check as onLoadFinished; the error and errorCount are not consulted.
        val mediaLoadable = loadable as MediaLoadable
        // Every failure gets the same answer, so a failed load is never retried by this callback
        // whatever errorCount is.
        return RetryPolicy.NO_RETRY
    }

    override fun onMessage(
        dataBuffer: ByteBuffer,
        reply: Reply,
    ) {
        // Decodes the incoming buffer with BufferCodec.read and keeps nothing; the reply object is
        // not used here.
        BufferCodec.read(dataBuffer)
    }

    /**
     * Returns a Boolean chosen by type: type 0 reads one static source and every other type reads
     * another.
     */
    override fun get(): Any =
        when (type) {
            0 -> {
                // The cast throws ClassCastException when the static value is not an e2_2; the
                // value itself is not kept.
                val flagStore = d2_2.e.d.d as e2_2
                f2.a.get() as Boolean
            }

            else -> {
                // The same cast check as the type 0 branch, applied for every other type against
                // L1_2.
                val flagStore = K1_2.e.d.d as L1_2
                M1_2.b.get() as Boolean
            }
        }

    override fun accept(value: Any?) {}

    override fun onReleased() {}

    /**
     * Type 8 creates a javax.crypto Cipher and every other type a Mac, so a type 8 instance given
     * "HmacSHA256" fails and a Mac-producing instance given a cipher transformation fails, both
     * with NoSuchAlgorithmException.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createEngine(
        algorithm: String,
        provider: Provider?,
    ): Any =
        when (type) {
            8 -> {
                // A null provider lets the JCA choose the highest-priority installed provider that
                // supports the algorithm; a non-null one pins the lookup to that provider.
                if (provider == null) {
                    Cipher.getInstance(algorithm)
                } else {
                    Cipher.getInstance(algorithm, provider)
                }
            }
            else -> {
                if (provider == null) {
                    Mac.getInstance(algorithm)
                } else {
                    Mac.getInstance(algorithm, provider)
                }
            }
        }

    /**
     * Wraps the key and the optional listener in a new SessionReference on each call; nothing is
     * cached.
     */
    override fun createReference(
        key: SessionKey,
        listener: SessionListener?,
    ): Reference =
        SessionReference(key, listener)

    /**
     * The default reference pairs SessionKey.DEFAULT with no listener.
     */
    override fun createDefaultReference(): Reference =
        SessionReference(SessionKey.DEFAULT, null)

    override fun onScrollLimit(x: Int, y: Int, position: Int, atLimit: Boolean) {}

    override fun onScrollProgress(x: Int, y: Int, position: Int, total: Int) {}

    /**
     * Builds the event store for the given client: a private preferences file and an "events"
     * directory, both derived from the client's configuration.
     */
    override fun createStorage(amplitude: AnalyticsClient): EventStorage {
        val configuration = amplitude.configuration
        // Naming the preferences file after the instance name gives each client instance its own
        // file; for instance name "main" the file is the fixed prefix followed by "main".
        val storageInstanceName = "amplitude-events-" + configuration.instanceName
        val sharedPreferences = configuration.context.getSharedPreferences(storageInstanceName, Context.MODE_PRIVATE)

        val instanceName = configuration.instanceName
        val logger = configuration.loggerProvider.getLogger(amplitude)
        val storageDirectory = configuration.getStorageDirectory()
        // Events are stored in a subdirectory of the configured storage directory, not in that
        // directory itself.
        val storageSubdirectory = File(storageDirectory, "events")
        val scope = amplitude.scope
        // The callback is tied to the same client and built with the number 0.
        val callback = StorageCallback(amplitude, 0)

        return EventStorage(
            instanceName,
            logger,
            sharedPreferences,
            storageSubdirectory,
            scope,
            callback,
        )
    }

    // Rethrows the given failure unchanged.
    override fun handle(failure: Failure): Any? =
        throw failure

    override fun finishTracks() {}

    override fun setSeekInfo(seekInfo: SeekInfo) {}

    /**
     * Only type 3 reports itself by name; every other type falls back to the default
     * class-and-hash text.
     */
    override fun toString(): String =
        when (type) {
            3 -> {
                "EmptyConsumer"
            }
            else -> {
                super.toString()
            }
        }

    /**
     * A new empty sink is returned on every call, whatever the id or track type.
     */
    override fun openTrack(
        id: Int,
        trackType: Int,
    ): TrackSink =
        EmptyTrackSink()

    override fun onLoadStopped(
        loadable: Loadable,
        timeMs: Long,
        durationMs: Long,
        released: Boolean,
    ) {
        val mediaLoadable = loadable as MediaLoadable
    }

    companion object {
        @JvmField
        var sharedInstance: ConsentHelper? = null

        @JvmField
        val typeZeroInstance = ConsentHelper(0)

        @JvmField
        val typeOneInstance = ConsentHelper(1)

        /**
         * Returns the accessibility manager only while accessibility is enabled, and null
         * otherwise, so callers can use one null check.
         */
        @JvmStatic
        fun getAccessibilityManager(context: Context): AccessibilityManager? =
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                .takeIf { it.isEnabled }

        @JvmStatic
        fun announceForAccessibility(
            context: Context,
            text: String,
        ) {
            // A null result means accessibility is off, and the announcement is dropped without
            // being queued.
            val accessibilityManager = getAccessibilityManager(context) ?: return
            if (!accessibilityManager.isEnabled) return

            // Posting to the main looper makes the announcement run on the UI thread, whichever
            // thread calls this.
            val handler = Handler(Looper.getMainLooper())
            val delayMillis: Long = 500

            // The runnable is built with the text, the manager and the number 2, and runs once
            // after the 500 ms delay.
            handler.postDelayed(
                AnnouncementRunnable(text, accessibilityManager, 2),
                delayMillis,
            )
        }

        /**
         * Same flow as announceForAccessibility, but takes a FragmentHostActivity and builds the
         * runnable with the number 0.
         */
        @JvmStatic
        fun announceForAccessibilityDelayed(
            context: FragmentHostActivity,
            text: String,
        ) {
            val accessibilityManager = getAccessibilityManager(context) ?: return
            if (!accessibilityManager.isEnabled) return

            val handler = Handler(Looper.getMainLooper())
            val delayMillis: Long = 500

            handler.postDelayed(
                AnnouncementRunnable(text, accessibilityManager, 0),
                delayMillis,
            )
        }

        /**
         * Builds a path holding exactly one straight segment; it is not closed, so filling it
         * draws nothing unless the caller adds more.
         */
        @JvmStatic
        fun createLinePath(
            startX: Float,
            startY: Float,
            endX: Float,
            endY: Float,
        ): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        /**
         * True only when both hold: the UI mode is television and the manufacturer string matches
         * ignoring case. A TV device from any other manufacturer returns false.
         */
        @JvmStatic
        fun isAmazonTv(context: FragmentHostActivity): Boolean {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
        }

        /**
         * Converts protos to an ActionModel. The URL comes from newActionBuilder, and a button is
         * attached only when the button proto differs from its default instance.
         */
        @JvmStatic
        fun toActionModel(
            action: ActionProto,
            button: ButtonProto,
        ): ActionModel {
            val builder = newActionBuilder(action)
            // A default button proto leaves the builder's button as newActionBuilder left it, and
            // no color or text is required.
            if (button != ButtonProto.getDefaultInstance()) {
                val buttonColor: String? =
                    if (!TextUtils.isEmpty(button.getColor())) button.getColor() else null
                var textModel: TextModel? = null
                // A button without text leaves textModel null, which fails the "must have text"
                // check further down.
                if (button.hasText()) {
                    val textProto = button.getText()
                    val content: String? =
                        if (!TextUtils.isEmpty(textProto.getContent())) textProto.getContent() else null
                    var textColor: String? = null
                    if (!TextUtils.isEmpty(textProto.getColor())) {
                        textColor = textProto.getColor()
                    }
                    // The text color is checked before the button color, so a button missing both
                    // colors fails with the text message first.
                    if (TextUtils.isEmpty(textColor)) {
                        throw IllegalArgumentException("Text model must have a color")
                    }
                    textModel = TextModel(content, textColor)
                }
                if (TextUtils.isEmpty(buttonColor)) {
                    throw IllegalArgumentException("Button model must have a color")
                }
                // Example: a button with color "#FFFFFF" but no text gets past the color check and
                // throws here.
                if (textModel == null) {
                    throw IllegalArgumentException("Button model must have text")
                }
                builder.button = ButtonModel(textModel, buttonColor)
            }
            // The builder fields are read back through casts; the URL may be null when the action
            // had none.
            return ActionModel(builder.url as String?, builder.button as ButtonModel?)
        }

        @JvmStatic
        fun toTextModel(text: TextProto): TextModel {
            val textColor: String? =
                if (!TextUtils.isEmpty(text.getColor())) text.getColor() else null
            var content: String? = null
            if (!TextUtils.isEmpty(text.getContent())) {
                content = text.getContent()
            }
            if (TextUtils.isEmpty(textColor)) {
                throw IllegalArgumentException("Text model must have a color")
            }
            return TextModel(content, textColor)
        }

        @JvmStatic
        fun newActionBuilder(action: ActionProto): RecordBuilder {
            // The builder is created with 8 and false; only its url field is set here.
            val builder = RecordBuilder(8, false)
            // The URL is stored only when non-empty, so an empty URL leaves the builder's url as
            // the constructor set it.
            if (!TextUtils.isEmpty(action.getUrl())) {
                val url = action.getUrl()
                if (!TextUtils.isEmpty(url)) {
                    builder.url = url
                }
            }
            return builder
        }

        /**
         * Consent type 11 takes the description and every other type the label. When OtStringUtils.isEmpty
         * check holds, the empty string is returned instead.
         */
        @JvmStatic
        fun selectNonEmpty(
            consentType: Int,
            itemLabel: String?,
            itemDescription: String?,
        ): String? =
            if (consentType == 11) {
                if (OtStringUtils.isEmpty(itemDescription)) "" else itemDescription
            } else {
                if (OtStringUtils.isEmpty(itemLabel)) "" else itemLabel
            }

        /**
         * Prefixes "Selected. " only when all three flags are true. For example, "Terms" with
         * flags true, true, false stays "Terms".
         */
        @JvmStatic
        fun buildSelectedLabel(
            ariaLabel: String,
            isDarkMode: Boolean,
            isSdkDtf: Boolean,
            isContentBackgroundWhite: Boolean,
        ): String =
            if (isDarkMode && isSdkDtf && isContentBackgroundWhite) {
                "Selected. $ariaLabel"
            } else {
                ariaLabel
            }

        /**
         * Substitutes the first and last characters of buttonLabel into the template, then applies
         * the same three-flag "Selected. " prefix as buildSelectedLabel.
         */
        @JvmStatic
        fun buildAlphabetLabel(
            alphabetFilterAriaLabel: String,
            buttonLabel: String,
            isDarkMode: Boolean,
            isSdkDtf: Boolean,
            isContentBackgroundWhite: Boolean,
        ): String {
            // Example: template "Filter <X> to <Y>" with button label "A-F" becomes "Filter A to
            // F". An empty button label makes first() throw NoSuchElementException.
            val baseLabel =
                alphabetFilterAriaLabel
                    .replace("<X>", buttonLabel.first().toString())
                    .replace("<Y>", buttonLabel.last().toString())

            return if (isDarkMode && isSdkDtf && isContentBackgroundWhite) {
                "Selected. $baseLabel"
            } else {
                baseLabel
            }
        }

        /**
         * Returns an array with at most one object holding the purpose id and transaction type; a
         * missing purposeID gives an empty array.
         */
        @JvmStatic
        fun buildGoogleAdPurposes(
            transactionType: String,
            jsonObject: JSONObject,
        ): JSONArray {
            val purposes = JSONArray()
            if (jsonObject.has("purposeID")) {
                val items = JSONObject()
                try {
                    items.put("id", jsonObject.getString("purposeID"))
                    items.put("TransactionType", transactionType)
                    // The item is added only after both puts succeed, so a JSONException leaves
                    // the array empty and is only logged.
                    purposes.put(items)
                } catch (e: JSONException) {
                    LogUtils.logError("Error on getting Google Ad purposeID. Error = ", e, "GoogleAdInfo", Log.ERROR)
                }
            }
            return purposes
        }

        /**
         * Loads the stored common data JSON, from the active profile's store when multi-profile is
         * on, and passes it with the consent to sendWithCommonData.
         */
        @JvmStatic
        fun sendGoogleAdConsent(
            context: Context,
            preferenceConsent: JSONObject,
            isConsentDeclined: Boolean,
        ) {
            val sharedPref =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                    Context.MODE_PRIVATE,
                )
            val defaultPreferences = OTUtils.getDefaultUserPreferences(context)

            var contextPreference: SharedPreferences? = null
            // The multi-profile flag is read from the default user preferences returned by
            // OTUtils, with false as the default.
            val isMultiProfileEnabled = LogUtils.getBoolean(false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE")
            if (isMultiProfileEnabled) {
                val profileId = sharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                // With multi-profile on, reads go through a PreferenceStore for the active profile
                // id, which is empty when none is saved.
                contextPreference =
                    PreferenceStore(context, sharedPref, profileId)
            }

            val commonDataJsonString: String? =
                (if (isMultiProfileEnabled) contextPreference!! else sharedPref)
                    .getString("OTT_CULTURE_COMMON_DATA", "")
            // An empty or unparsable stored string leaves an empty object. Parse errors are
            // logged, not thrown, so the send step still runs.
            var commonJson = JSONObject()
            if (!OtStringUtils.isEmpty(commonDataJsonString)) {
                try {
                    commonJson = JSONObject(commonDataJsonString)
                } catch (e: JSONException) {
                    LogUtils.logError(
                        "error while returning common data, err: ",
                        e,
                        "OneTrust",
                        Log.ERROR,
                    )
                }
            }
            sendWithCommonData(
                context,
                preferenceConsent,
                isConsentDeclined,
                commonJson,
            )
        }

        /**
         * Builds the payload only when the common data has a ConsentIntegration entry, then tries
         * to post it. Without that entry, consentPayload stays empty and the post step fails
         * inside its try block.
         */
        private fun sendWithCommonData(
            context: Context,
            vendorConsent: JSONObject,
            isConsentDeclined: Boolean,
            commonJson: JSONObject,
        ) {
            // Declined consent is reported as OPT_OUT, and any other consent as CONFIRMED.
            val consentAction = if (isConsentDeclined) "OPT_OUT" else "CONFIRMED"

            val consentInfoJson = JSONObject()
            val consentPayload = JSONObject()

            if (commonJson.has("ConsentIntegration")) {
                val consentIntegrationJson =
                    commonJson.optJSONObject("ConsentIntegration")
                var requestInformation: String? = null
                var consentApi: String? = null

                // optJSONObject returns null when the entry is not a JSON object; both values then
                // stay null.
                if (null != consentIntegrationJson) {
                    // optString returns an empty string for a missing key, so an entry without
                    // ConsentApi yields "" rather than null.
                    requestInformation =
                        consentIntegrationJson.optString("RequestInformation")
                    consentApi =
                        consentIntegrationJson.optString("ConsentApi")
                }

                try {
                    val sharedPref =
                        context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                            Context.MODE_PRIVATE,
                        )
                    try {
                        var contextPreference: SharedPreferences? = null
                        // Here the multi-profile flag is parsed from a string stored in the main
                        // preferences file, defaulting to "false".
                        val multiProfile =
                            BooleanParser.parse(
                                context
                                    .getSharedPreferences(
                                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                                        Context.MODE_PRIVATE,
                                    ).getString(
                                        "OT_ENABLE_MULTI_PROFILE",
                                        false.toString(),
                                    ),
                            )
                        if (multiProfile) {
                            contextPreference =
                                PreferenceStore(
                                    context,
                                    sharedPref,
                                    sharedPref.getString("OT_ACTIVE_PROFILE_ID", ""),
                                )
                        }
                        // The identifier falls back to an empty string when the stored value is
                        // absent or null.
                        val dataSubjectIdentifier =
                            (if (multiProfile) contextPreference!! else sharedPref).getString(
                                "OTT_DATA_SUBJECT_IDENTIFIER",
                                "",
                            )
                                ?: ""

                        consentInfoJson.put("identifier", dataSubjectIdentifier)
                        consentInfoJson.put("purposes", buildGoogleAdPurposes(consentAction, vendorConsent))
                        // In org.json, putting a null value removes the key, so a null
                        // requestInformation or consentApi leaves that key out.
                        consentInfoJson.put("requestInformation", requestInformation)
                        consentPayload.put("consentApi", consentApi)
                        consentPayload.put("consentPayload", consentInfoJson)
                    } catch (e: JSONException) {
                        LogUtils.logError("Error in creating Google Ad CL payload :", e, "GoogleAdInfo", Log.ERROR)
                    }
                } catch (e: JSONException) {
                    LogUtils.logError("Error in creating Google Ad CL payload :", e, "GoogleAdInfo", Log.ERROR)
                }
            }

            val sharedPref =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                    Context.MODE_PRIVATE,
                )
            val multiProfile =
                LogUtils.getBoolean(
                    false,
                    context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                        Context.MODE_PRIVATE,
                    ),
                    "OT_ENABLE_MULTI_PROFILE",
                )
            if (multiProfile) {
                val profileId = sharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                val profileManager = ProfileManager(context)
                val profileName = profileManager.getProfileSuffix(profileId)
                val userPreferences =
                    context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference.OTT_USER_" + profileName,
                        Context.MODE_PRIVATE,
                    )

                sharedPref.edit()
                userPreferences.edit()
            }

            // If consentApi or consentPayload is missing, getString or getJSONObject throws
            // JSONException before the post, and the error is only logged.
            try {
                // The request is posted with the number 3, the consent API string as the target
                // and the payload serialized as JSON text.
                NetworkRequestHandler(context)
                    .post(
                        3,
                        consentPayload.getString("consentApi"),
                        consentPayload.getJSONObject("consentPayload").toString(),
                    )
                // The payload is logged only after post returns normally.
                OTLogger.log("GoogleAdInfo", Log.INFO, "GoogleAd consent obj" + consentPayload.getJSONObject("consentPayload").toString())
            } catch (e: JSONException) {
                LogUtils.logError("Error while logging consent for GoogleAd.", e, "GoogleAdInfo", Log.ERROR)
            }
        }
    }
}
