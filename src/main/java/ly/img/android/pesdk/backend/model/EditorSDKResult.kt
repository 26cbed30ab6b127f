/*
 * Wraps an Android Intent as an editor result whose properties are read from and written to the
 * intent's extras, so the intent is the only storage. Each delegated property is backed by an
 * Extra entry, whose getValue and setValue call IntentExtras with the entry's id as the key and
 * the property's declared type. The constructor accepts only intents that carry the boolean marker
 * "IS_IMGLY_RESULT". The Builder puts that marker on the intent first, then creates the result on
 * that intent and fills in the status, image URIs, product and settings.
 */
package ly.img.android.pesdk.backend.model

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import com.renratro.android.obfuscated.IntentExtras
import com.renratro.android.obfuscated.SettingsList
import ly.img.android.IMGLYProduct
import kotlin.reflect.KProperty

class EditorSDKResult {
    val intent: Intent

    /**
     * These keys are declared before the delegated properties, which read them as their delegates
     * while the object is initialized.
     */
    private val productKey = Extra.PRODUCT
    private val sourceUriKey = Extra.SOURCE_URI
    private val resultUriKey = Extra.RESULT_URI
    private val resultStatusKey = Extra.RESULT_STATUS
    private val settingsListKey = Extra.SETTINGS_LIST

    enum class Status {
        CANCELED,
        CANCELED_BY_SYSTEM,
        DONE_WITHOUT_EXPORT,
        EXPORT_STARTED,
        EXPORT_DONE,
    }

    /**
     * No Extra entry passes a name, so these names equal the ids used as intent keys.
     */
    object ExtraNames {
        val settingsListName = Extra.SETTINGS_LIST.name
        val sourceUriName = Extra.SOURCE_URI.name
        val resultUriName = Extra.RESULT_URI.name
    }

    constructor(intent: Intent) {
        this.intent = intent

        // An intent without the marker reads as false here and is rejected with
        // NotAnImglyResultException.
        if (!intent.getBooleanExtra("IS_IMGLY_RESULT", false)) {
            throw NotAnImglyResultException()
        }
    }

    /**
     * True if the result URI differs from the source URI.
     */
    private val _resultIsDifferentThenSource by lazy { resultUri != sourceUri }

    enum class Extra(name: String? = null) {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT,
        ;

        /**
         * Falls back to the constant's own name, so SOURCE_URI is stored under the key
         * "SOURCE_URI".
         */
        var id = name ?: this.name

        /**
         * T is inferred from the delegating property's declared type, so sourceUri reads its extra
         * with Uri::class and product with IMGLYProduct::class.
         */
        inline operator fun <reified T> getValue(thisRef: EditorSDKResult, property: KProperty<*>): T {
            return IntentExtras.getTypedExtra(thisRef.intent, id, T::class) as T
        }

        inline operator fun <reified T> setValue(thisRef: EditorSDKResult, property: KProperty<*>, value: T) {
            IntentExtras.putTypedExtra(thisRef.intent, id, T::class, value)
        }
    }

    class NotAnImglyResultException : RuntimeException("This intent is not an EditorSDKResult.")

    /**
     * Get the source URI.
     */
    var sourceUri: Uri? by sourceUriKey

    var product: IMGLYProduct by productKey

    /**
     * Get the result URI.
     */
    var resultUri: Uri? by resultUriKey

    /**
     * The status is private, so only this class and its nested Builder can set or read it.
     */
    private var status: Status by resultStatusKey

    var settingsList: SettingsList by settingsListKey

    class Builder @JvmOverloads constructor(val status: Status, intent: Intent = Intent()) {
        val intent = intent

        val result: EditorSDKResult

        init {
            // The marker must be present before the result is created, otherwise its constructor throws.
            intent.putExtra("IS_IMGLY_RESULT", true)
            result = EditorSDKResult(intent)
            // The status is written through the private delegate, which the nested Builder can
            // reach.
            result.status = status
        }

        fun setSourceImage(uri: Uri?) {
            if (uri != null) {
                val path = if (uri.isFileUri()) {
                    uri.path
                } else {
                    uri.toString()
                }
                intent.putExtra("SOURCE_IMAGE_PATH", path)
                result.sourceUri = uri
            }
        }

        fun setProduct(product: IMGLYProduct) {
            result.product = product
        }

        /**
         * Follows the same rules as setSourceImage, but writes RESULT_IMAGE_PATH and RESULT_URI.
         */
        fun setResultImage(uri: Uri?) {
            if (uri != null) {
                val path = if (uri.isFileUri()) {
                    uri.path
                } else {
                    uri.toString()
                }
                intent.putExtra(
                    "RESULT_IMAGE_PATH",
                    path
                )
                result.resultUri = uri
            }
        }

        fun setSettingsList(settingsList: com.renratro.android.obfuscated.SettingsList) {
            result.settingsList = settingsList
        }

        /**
         * A URI with no scheme compares unequal, so it counts as a non-file URI and keeps its full
         * string.
         */
        private fun Uri.isFileUri() = ContentResolver.SCHEME_FILE == scheme
    }

    companion object
}
