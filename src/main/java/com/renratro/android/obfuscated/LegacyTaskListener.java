package com.renratro.android.obfuscated;

/**
 * Combines {@link ProgressListener} and {@link TaskListener} in one listener type.
 */
@Deprecated
public interface LegacyTaskListener extends ProgressListener, TaskListener
{

}
