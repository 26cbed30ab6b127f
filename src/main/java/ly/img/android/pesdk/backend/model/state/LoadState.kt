package ly.img.android.pesdk.backend.model.state

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.ImageSize
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * LoadState holds information about the initial source of an edit.
 * It creates the initial [ImageSource] or [VideoSource]
 * depending on the current product (PESDK/VESDK) from the source uri of [LoadSettings].
 * The creation of the source runs on a worker thread.
 *
 * The following events are sent:
 *
 *  "LoadState.IS_READY": Will be sent after the source has been loaded.
 *  "LoadState.SOURCE_INFO": Will be sent after the load task is done.
 *  "LoadState.IMAGE_IS_BROKEN": Will be sent if the source could not be loaded.
 *  "LoadState.SOURCE_IS_UNSUPPORTED": Will be sent if the loaded media does not fit the product.
 */
open class LoadState : ImglyState() {
    override fun onBind() {
        super.onBind()
    }

    /**
     * This is a flag to indicate that a load has been requested.
     * We use it here to remember that the data is loaded
     * later on another thread.
     */
    private var f = false

    private val e: LoadSettings by lazy { getStateModel(LoadSettings::class.java) }

    private var g = SourceType.UNKNOWN

    /**
     * The kind of sources we are currently support
     */
    enum class SourceType {
        UNKNOWN,
        BROKEN,
        IMAGE,
        VIDEO,
        MOTION_PHOTO
    }

    /**
     * Image source wrapper for the source image. It is only set if the source is a supported image.
     */
    private var i: ImageSource? = null

    /**
     * Video source wrapper for the source video.
     */
    private var j: VideoSource? = null

    /**
     * Returns the image source if the current product is PESDK, otherwise null.
     */
    fun j(): ImageSource? = if (getProduct() == IMGLYProduct.PESDK) {
        i
    } else {
        null
    }

    /**
     * This method returns the sourceSize of an image, supports image source and video source.
     */
    fun m(): ImageSize = j()?.size ?: o()?.size
        ?: ImageSize.EMPTY

    /**
     * This method returns the type of the loaded source
     */
    fun n(): SourceType = g

    /**
     * Returns the video source if the current product is VESDK, otherwise null.
     */
    fun o(): VideoSource? = if (getProduct() == IMGLYProduct.VESDK) {
        j
    } else {
        null
    }

    /**
     * Return true if the loaded media is not supported by the application/product.
     * PESDK need an image and VESDK a video.
     * So if PESDK and the loaded media is not an image this method will return true.
     * Same if VESDK and the loaded media is not a video.
     */
    fun p(): Boolean {
        // A MOTION_PHOTO source counts as unsupported for both products.
        return getProduct() == IMGLYProduct.PESDK && g != SourceType.IMAGE || getProduct() == IMGLYProduct.VESDK && g != SourceType.VIDEO
    }

    /**
     * Creates the [ImageSource] or the [VideoSource] from the source uri of [LoadSettings].
     * The method should run on a worker thread.
     */
    @WorkerThread
    fun q() {
        // A null uri skips both loaders and marks the source BROKEN, but sends no event, so
        // listeners waiting for IS_READY or IMAGE_IS_BROKEN hear nothing on this path.
        val uri = k().source

        if (uri != null) {
            val imageSource = ImageSource.create(
                uri
            )

            // Try to open a image.
            if (imageSource.isSupportedImage) {
                i = imageSource
                g = SourceType.IMAGE
            }

            // j() returns null for any product but PESDK, so under VESDK the video is always tried
            // even when the uri is a supported image.
            if (j() == null) {
                // If no image was load try to open a video.
                val videoSource = VideoSource.create(
                    uri
                )

                if (videoSource.isSupportedVideoContainer()) {
                    j = videoSource
                    g = SourceType.VIDEO
                }

                // The video source is kept even when its container is unsupported, so o() can
                // return a source while the type stays UNKNOWN or IMAGE.
                j = videoSource
            }

            // Clearing the request flag before the events lets a later a(EditorShowState) start a
            // new load.
            f = false

            // Neither loader matched, so the source counts as BROKEN rather than UNKNOWN.
            if (g == SourceType.UNKNOWN) {
                g = SourceType.BROKEN
            }

            // IS_READY goes out before r(), so listeners see the final type before any broken or
            // unsupported event.
            dispatchEvent("LoadState.IS_READY")
            r()

        } else {
            g = SourceType.BROKEN
        }
    }

    fun r() {
        // A BROKEN type also fails p() for both products, so listeners get IMAGE_IS_BROKEN and
        // then SOURCE_IS_UNSUPPORTED.
        if (g === SourceType.BROKEN) {
            dispatchEvent("LoadState.IMAGE_IS_BROKEN")
        }

        if (p()) {
            dispatchEvent("LoadState.SOURCE_IS_UNSUPPORTED")
        }
    }

    /**
     * Starts loading the source on a separate thread, if the editor is shown
     * and no load has been requested yet.
     *
     * @see ThreadUtils
     */
    @AnyThread
    fun a(editorShowState: EditorShowState) {
        // The flag is checked and set without a lock, so two threads calling at once can both
        // queue a load.
        if (editorShowState.isReady && !f) {
            f = true
            ThreadUtils.getWorker().addTask(object : ThreadUtils.ReplaceThreadRunnable("ImageSourcePathLoad") {
                override fun run() {
                    this@LoadState.q()
                    // SOURCE_INFO is sent after q() returns, so it always follows the IS_READY and
                    // error events of that load.
                    this@LoadState.dispatchEvent("LoadState.SOURCE_INFO")
                }
            })
        }
    }

    /**
     * Returns the [LoadSettings] of the state handler.
     */
    fun k(): LoadSettings = e
}
