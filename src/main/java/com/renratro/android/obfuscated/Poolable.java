/*
 * Extends Resettable with a singly linked chain of pooled objects: getNextPooled and setNextPooled
 * form the links, and a chain ends where the next link is null. The default methods leave reset
 * and onReleased empty and make recycle call reset alone, so an implementor overrides only the
 * steps its own state needs.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

/**
 * An object that is taken from an {@link ObjectPool} and given back after use. Pooled objects
 * can be chained: each one keeps a link to the next object that was obtained for the same
 * owner, so the owner can hand back the whole chain at once.
 */
public interface Poolable extends Resettable {

    /**
     * @return the next object in the chain, or null at the end
     */
    @Nullable
    Poolable getNextPooled();

    /**
     * Links the next object of the chain; null ends the chain here.
     */
    void setNextPooled(@Nullable Poolable next);

    /**
     * Returns the object to its initial state. The pool calls it when the object is taken again.
     * Objects without state to clear keep this.
     */
    @Override
    default void reset() {
    }

    /**
     * Gives the object back. Objects that have no pool of their own are only reset.
     */
    default void recycle() {
        reset();
    }

    /**
     * Called after the object has been given back, for objects that hold other pooled objects.
     */
    default void onReleased() {
    }
}
