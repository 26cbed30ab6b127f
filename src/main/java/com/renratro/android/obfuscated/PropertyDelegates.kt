/*
 * Base for render operations linked into a preview chain and an export chain, where each node
 * pulls its source by rendering its predecessor. render runs the setup blocks and setup once after
 * each release, then either calls doOperation or copies its cached preview result, as isDirtyFor
 * decides from this node's flags and its predecessors. The request helpers render the matching
 * predecessor and turn its answer into a bitmap or texture.
 */
package com.renratro.android.obfuscated

import android.graphics.Bitmap
import android.util.Log

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread

import kotlin.reflect.KProperty

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

abstract class PropertyDelegates : Operation(), StateHandlerHolder {

    interface OperationCallback {
        fun onOperationChanged(operation: PropertyDelegates)
    }

    val uiDensity: Float = AppContextHolder.getAppResource().displayMetrics.density
    /**
     * Setting a successor also points its prevOperation at this node, which is the link the
     * preview path follows to pull its source.
     */
    var nextOperation: PropertyDelegates? = null
        set(value) {
            if (value != null) value.prevOperation = this
            field = value
        }
    private var prevOperation: PropertyDelegates? = null
    private var callback: OperationCallback? = null
    /**
     * Same back-linking as nextOperation, but for the export chain that requestSourceAnswer
     * follows when a request is not in preview mode.
     */
    var nextExportOperation: PropertyDelegates? = null
        set(value) {
            if (value != null) value.prevExportOperation = this
            field = value
        }
    private var prevExportOperation: PropertyDelegates? = null
    override lateinit var stateHandler: StateHandler

    @AnyThread
    open fun flagAsDirty() {
        // Dirty is set before the callback runs, so a listener that renders right away recomputes
        // instead of reusing the cache.
        isDirty = true
        callback?.onOperationChanged(this)
    }

    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    var canCache = true
        get() = field && (prevOperation?.canCache ?: true)
    var isDirty = true
    var isHeadlessRendered: Boolean = false
    var needSetup = true
    var cache = RequestResult.acquire()
    var cachedRequest = Request.acquire()
    val necessaryMemory: Float
        get() {
            // Walks from this node back through prevOperation and keeps the largest factor, e.g.
            // factors 1.0, 2.5 and 1.5 yield 2.5.
            var needs = 0f
            val firstOperation: PropertyDelegates = this
            var operation: PropertyDelegates? = firstOperation
            while (operation != null) {
                needs = Math.max(
                    needs,
                    operation.getEstimatedMemoryConsumptionFactor()
                )
                operation = operation.prevOperation
            }
            return needs
        }

    override fun bindStateHandler(stateHandler: StateHandler) {
        super.bindStateHandler(stateHandler)
        // The operation gets the editor's events its listener handler in the accessor map declares
        // (those that make it draw again).
        stateHandler.registerListener(this)
    }

    open fun isDirtyFor(requested: OperationRequest): Boolean {
        // The operation is only clean if it is cacheable, not flagged as dirty and its cache
        // holds a result for an equal preview request.
        // In that case, check if somewhere up front in the pipeline someone changed something
        val c = !(canCache && !isDirty && requested.isPreviewMode
                && !cache.elseIsEmpty() && cachedRequest == requested) || prevOperation?.isDirtyFor(requested)
            ?: false
        return c
    }

    fun last(): PropertyDelegates {
        var n: PropertyDelegates = this
        while (true) {
            n = n.nextOperation?.run { this } ?: return n
        }
    }

    fun lastAtExport(): PropertyDelegates {
        var n: PropertyDelegates = this
        while (true) {
            n = n.nextExportOperation?.run { this } ?: return n
        }
    }

    @CallSuper
    override fun onRelease() {
        // Forces the next render to rerun the setup blocks and setup and to recompute rather than
        // copy the cache.
        needSetup = true
        isDirty = true
    }

    val sourceTextureId = -1

    abstract fun setup()

    /**
     * Each SetupBlock constructed on this instance adds itself here from its init block, and
     * render initializes them in that order.
     */
    protected val setupBlocks: MutableList<SetupBlock<*>> = ArrayList()

    // Property delegate that keeps one value per thread, created by its initializer on first use
    // in that thread, since GL objects belong to the context of the thread that made them.
    class ThreadValue<T : Any>(private val initializer: () -> T) {
        private val values = object : ThreadLocal<T>() {
            // ThreadLocal calls this once per thread on the first get, so each thread gets its own
            // instance.
            override fun initialValue(): T = initializer()
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = values.get()!!
    }

    // Property delegate whose value is created by its initializer when the operation is set up.
    inner class SetupBlock<T : Any>(private var initializer: () -> T) {

        init {
            setupBlocks += this
        }

        /**
         * Holds the private Empty marker until initialize stores the initializer's result.
         */
        private var value: Any? = Empty

        fun getValue(): T {
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        fun initialize() {
            value = initializer()
        }

        override fun toString() = getValue().toString()

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return getValue()
        }
    }

    // Marks a setup value that has not been initialized yet.
    private object Empty


    open fun render(requested: OperationRequest): RequestResult {
        if (needSetup) {
            // needSetup is cleared first and the blocks run before setup, so setup can already
            // read every SetupBlock value.
            needSetup = false
            for (obj in setupBlocks) obj.initialize()
            setup()
        }
        // A pooled result is returned on both paths; render(Boolean) recycles it once done.
        val result = RequestResult.acquire()
        if (isDirtyFor(requested)) {
            isDirty = false
            doOperation(requested, result)
            // Only preview results are stored, as isDirtyFor only reuses the cache for
            // preview requests.
            if (canCache && requested.isPreviewMode) {
                cache.copyFrom(result)
                cachedRequest.copyFrom(requested)
            }
        } else {
            // Clean path: the cached preview result is copied, so the cache itself stays owned by
            // this operation.
            result.copyFrom(cache)
        }
        return result
    }

    @WorkerThread
    open fun requestSourceAsBitmap(requestI: RequestBuilder): Bitmap {
        val requestAnswer = requestSourceAnswer(requestI)
        val bitmap = requestAnswer.getBitmap()
        requestAnswer.recycle()
        return bitmap
    }

    @WorkerThread
    open fun requestSourceAsTextureIfDone(requestI: RequestBuilder): GlTexture? {
        val requestAnswer = requestSourceAnswer(requestI)
        // Does not wait: an answer that is not ready yields null.
        val texture = if (requestAnswer.isReady()) requestAnswer.getTexture() else null
        requestAnswer.recycle()
        return texture
    }

    @WorkerThread
    open fun requestSourceAsTexture(requestI: RequestBuilder): GlTexture {
        val requestAnswer = requestSourceAnswer(requestI)
        val texture = requestAnswer.getTexture()
        requestAnswer.recycle()
        return texture
    }

    open fun requestSourceAnswer(requestI: RequestBuilder): SourceResultI {
        val request2 = requestI.build()
        // Preview requests pull from the preview predecessor and all others from the export
        // predecessor.
        val updatePipeline = if (request2.isPreviewMode) prevOperation else prevExportOperation
        if (updatePipeline != null) {
            val source = updatePipeline.render(request2).build()
            source?.let { return it }
        }
        Log.e(
            "Error",
            "Missing previous operation for \"" + this::class.java.simpleName + "\", " + "please specify a start operation e.g. a loader or a content generator"
        )
        // Fallback after the log renders the preview predecessor; if it is null as well, the !!
        // throws NullPointerException.
        return prevOperation!!.render(request2).build()
    }

    @WorkerThread
    fun sourceTextureAsRequested(dependOn: OperationRequest): GlTexture {
        val obtain = Request.obtain(dependOn)
        val sourceTextureAsRequested = requestSourceAsTexture(obtain)
        obtain.recycle()
        return sourceTextureAsRequested
    }

    override fun toString() = "RoxOperation{id=${this::class.java.name}}"

    @WorkerThread
    fun requestSourceAsTexture(
        dependOn: OperationRequest,
        block: (RequestBuilder) -> Unit
    ): GlTexture {
        val newRequest = Request.obtain(dependOn)
        block(newRequest)
        val r = requestSourceAsTexture(newRequest)
        newRequest.recycle()
        return r
    }

    fun render(withUI: Boolean) {
        var operation = if (withUI) nextOperation else nextExportOperation
        if (operation != null) {
            // Rendering starts at the tail of the chosen chain, which then pulls its sources back
            // through its predecessors.
            if (withUI) operation.last().render(withUI) else operation.lastAtExport()
                .render(withUI)
        } else {
            // With no successor this node is the tail: it renders a fresh request in the chosen
            // mode and recycles both result and request.
            Request.acquire().apply { this.setPreviewMode(withUI) }.let { render(it).recycle(); it.recycle() }
        }
    }


    abstract fun getEstimatedMemoryConsumptionFactor(): Float

    abstract fun doOperation(request: OperationRequest, result: RequestResult)

}
