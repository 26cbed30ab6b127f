/*
 * Two int constants, inlined by the compiler into any class that reads them.
 */
package com.renratro.android.obfuscated;

public final class FastscrollDrawableIds {
    public static final int fastscroll__default_hide = 2130837508;
    public static final int fastscroll__default_show = 2130837509;
}
