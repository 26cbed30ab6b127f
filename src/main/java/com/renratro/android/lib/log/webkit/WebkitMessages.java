/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.renratro.android.lib.log.webkit;

public class WebkitMessages {
}
