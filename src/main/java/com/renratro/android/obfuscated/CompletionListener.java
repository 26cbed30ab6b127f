/*
 * Callback interface with a single no-argument method that signals some work has finished.
 */
package com.renratro.android.obfuscated;

public interface CompletionListener
{
    void onComplete();
}
