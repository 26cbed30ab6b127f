package com.renratro.android.obfuscated;

/**
 * Base of the work tasks in this package. The copied {@link BackgroundWorkTask} adds only its
 * thread rule, so this base holds nothing of its own.
 */
public class BaseWorkTask {
}
