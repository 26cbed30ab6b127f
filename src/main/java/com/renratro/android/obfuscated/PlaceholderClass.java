/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.renratro.android.obfuscated;

public class PlaceholderClass
{
}
