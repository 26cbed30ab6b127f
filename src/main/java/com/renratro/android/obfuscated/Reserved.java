/*
 * Final class with no members.
 */
package com.renratro.android.obfuscated;

public final class Reserved
{
}
