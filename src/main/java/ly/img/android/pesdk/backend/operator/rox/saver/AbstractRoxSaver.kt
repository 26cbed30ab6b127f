/*
 * Drives an export on behalf of a RoxSaveOperation in time-sliced chunks. The first doAChunkOfWork
 * call initializes every registered LazyValue and calls startExport. Each call then repeats
 * processChunk between startChunkBench and interruptChunkBench until the work is done, lowPriority
 * is set, or about one preview frame has passed. Subclasses read rendered regions through
 * requestTile and can pass a preview texture through updatePreviewTexture, which the next chunk
 * returns once.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.StateHandlerHolder
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request

abstract class AbstractRoxSaver(private var saveOperation: RoxSaveOperation) : StateHandlerHolder {
    enum class ProcessResult {
        INIT_PHASE, PROCESSING, DONE
    }

    /**
     * Marker for a setup value that has not been initialized yet
     */
    object Uninitialized

    /**
     * Counts PROCESSING results since the export started and is reset only on the first call.
     */
    private var iterationStep: Int = 0
    companion object {
        /**
         *  Target preview frame rate in frames per second
         */
        const val TARGET_PREVIEW_FPS = 30
    }

    var lowPriority: Boolean = false
        get() { return field }

    /**
     * Adds itself to setupBlocks when constructed, and its initializer runs only at the first
     * chunk of work, so the value can depend on state that exists when the export starts.
     */
    inner class LazyValue<out T : Any?>(initializer: () -> T?) {
        private var initializer: () -> T? = initializer
        private var value: Any? = Uninitialized

        fun getValue(): T {
            return value as T
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>) = getValue()

        fun initialize() {
            value = initializer.invoke()
        }

        override fun toString(): String = getValue().toString()

        init {
            setupBlocks += this
        }
    }

    private val setupBlocks: MutableList<LazyValue<*>> = mutableListOf()

    @Volatile
    var isFinished = false
        private set
    private var previewTexture: GlTexture? = null
    var isStarted = false
        private set

    abstract fun startChunkBench()
    abstract fun processChunk(iterationStep: Int) : ProcessResult
    abstract fun interruptChunkBench()
    abstract fun startExport()
    abstract fun finishingExport()
    fun doAChunkOfWork(): GlTexture? {
        if (!isStarted) {
            isStarted = true
            iterationStep = 0
            setupBlocks.forEach {
                it.initialize()
            }
            startExport()
        }
        startChunkBench()
        // 1000 / 30 is 33 in integer division, so a chunk keeps looping for about 33 ms.
        val minExecutionTime = SystemClock.uptimeMillis() + 1000 / TARGET_PREVIEW_FPS
        do {
            val processResult = processChunk(iterationStep)
            when(processResult){
                // An INIT_PHASE result leaves the step unchanged, so the next call to processChunk
                // gets the same step again.
                ProcessResult.INIT_PHASE -> { isFinished = false }
                ProcessResult.PROCESSING -> { iterationStep++}
                ProcessResult.DONE -> { isFinished = true }
            }
        } while (!isFinished && !lowPriority && minExecutionTime >= SystemClock.uptimeMillis())
        interruptChunkBench()
        if (isFinished) {
            finishingExport()
        }
        // The texture is handed out once and cleared, so later calls return null until
        // updatePreviewTexture sets a new one.
        val ptr = previewTexture
        previewTexture = null
        return ptr
    }


    fun requestTile(area: MultiRect, scale: Float = 1f): GlTexture? {
        val recycler = RecyclerMark.acquire()
        val request = Request.acquire().apply {
            setRegion(area)
            setPreviewMode(false)
            setScale(scale)
        }

        // The texture can be null when the source has not finished rendering, and the pooled
        // request and mark are recycled in either case.
        val texture = saveOperation.requestSourceAsTextureIfDone(request)
        request.recycle()
        recycler.recycle()
        return texture
    }

    fun updatePreviewTexture(glTexture: GlTexture) {
        this.previewTexture = glTexture
    }

    override var stateHandler: StateHandler = saveOperation.stateHandler
}
