package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.TouchTracker
import com.renratro.android.obfuscated.TransformMatrix

import kotlin.reflect.KProperty

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

    @Volatile
    internal var readyToRender = true

    var currentState: TransformMatrix = editorShowState.getCanvasTransformation()
        private set

    @Volatile
    internal var updatePending = false

    /**
     * Evaluated once on first access, so a later change in the preview is not picked up.
     */
    val isHeadlessRenderer: Boolean by lazy { editorShowState.preview == null }

    // Re-arms rendering and replays a request that came in meanwhile.
    private val readyTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            readyToRender = true

            if (updatePending) {
                updatePending = false
                scheduleRender()
            }
        }
    }

    @AnyThread
    open fun scheduleRender() {
        // While a render is in flight, further requests collapse into one pending flag that
        // readyTask replays later.
        if (!readyToRender) {
            updatePending = true
        } else {
            readyToRender = false

            // A hidden layer skips committing editor state but still issues the render request.
            if (isVisible) commitEditorState()

            editorShowState.firePreviewDirty()

            // Rendering is re-armed only when readyTask runs, so requests made before then are
            // queued rather than issued.
            ThreadUtils.runOnMainThread(readyTask)
        }
    }

    @MainThread
    override fun onMotionEvent(event: TouchTracker) {
    }

    override fun handlesTouch(event: TouchTracker): Boolean = false

    @MainThread
    open fun updateState(showState: EditorShowState) {
        val transform = showState.getCanvasTransformation()
        // The value is copied into the existing matrix, so currentState keeps its identity, and
        // the temporary copy is then recycled.
        currentState.set(transform)
        transform.recycle()
    }

    fun getAppResources(): Resources {
        return AppContextHolder.getAppResource()
    }

    @WorkerThread
    abstract fun needsWorkerDraw(): Boolean


    // Marks a DelegatedValue whose initializer has not run yet.
    object Uninitialized

    val lazyProperties: MutableList<DelegatedValue<*>> = ArrayList()


    inner class DelegatedValue<T : Any>(
        var initializer: () -> T
    ) {
        // Each delegate registers itself in lazyProperties, so the owner can run every initializer
        // later in creation order.
        init {
            lazyProperties.add(this)
        }

        private var value: Any? = Uninitialized

        @Suppress("UNCHECKED_CAST")
        fun requireValue(): T = value as T

        fun initialize() {
            value = initializer()
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>) = requireValue()

        override fun toString(): String = requireValue().toString()
    }
}
