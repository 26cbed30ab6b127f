package com.renratro.android.obfuscated;

/**
 * Array resources of the editor.
 */
public final class ResourceArrays {
    /**
     * The class names of the operations of the render chain, in chain order.
     */
    public static final int imgly_operator_stack = R.array.imgly_operator_stack;
}
