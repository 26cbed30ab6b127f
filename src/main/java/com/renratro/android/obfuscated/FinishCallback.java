/*
 * Single callback method with no arguments and no result, usable as a lambda target.
 */
package com.renratro.android.obfuscated;

public interface FinishCallback {
    void onFinished();
}
