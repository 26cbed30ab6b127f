/*
 * All reads and writes of the held instance take this object's monitor, so two threads asking at
 * once never both run the initializer. The separate exists flag tells a created instance from
 * none, so a null returned by the initializer still counts as created.
 */
package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * Holds one lazily created instance of an expensive object (a media extractor, an audio track, a
 * thread...). The instance is created on first access and kept until it is destroyed; an instance
 * that [isBroken] rejects is replaced on the next access. It can be used as a property delegate.
 *
 * @param isBroken tells whether an existing instance can no longer be used
 * @param initializer creates the instance
 */
class SingletonReference<T>(
    private val isBroken: (T) -> Boolean = { false },
    private val initializer: () -> T
) {
    private var instance: T? = null
    private var exists = false

    /**
     * The instance, created now if there is none or the existing one is broken.
     */
    @Suppress("UNCHECKED_CAST")
    val value: T
        @Synchronized get() {
            // Because of the short-circuit, isBroken is only asked once an instance exists and
            // never sees the empty state.
            if (!exists || isBroken(instance as T)) {
                instance = initializer()
                exists = true
            }
            return instance as T
        }

    /**
     * The instance if one exists, without creating it.
     */
    val ifExists: T?
        @Synchronized get() = if (exists) instance else null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    /**
     * @return true if an instance was created and not destroyed since
     */
    @Synchronized
    fun exists(): Boolean = exists

    /**
     * Drops the instance; the next access creates a new one.
     *
     * @return the dropped instance, or null if there was none; the caller releases it
     */
    @Synchronized
    fun destroy(): T? {
        val dropped = if (exists) instance else null
        instance = null
        exists = false
        return dropped
    }

    /**
     * Drops the instance and hands it to [release], if there was one.
     */
    fun destroy(release: (T) -> Unit) {
        // The flag and the instance are taken together under the lock, and release runs after the
        // lock is left, so a slow release does not block other callers. existed is checked instead
        // of testing for null, because a created instance may itself be null.
        var existed: Boolean
        var dropped: T?
        synchronized(this) {
            existed = exists
            dropped = destroy()
        }
        @Suppress("UNCHECKED_CAST")
        if (existed) {
            release(dropped as T)
        }
    }
}
