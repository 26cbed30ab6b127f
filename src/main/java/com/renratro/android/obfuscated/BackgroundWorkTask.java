/*
 * Adds nothing to BaseWorkTask except the WorkerThread annotation, which marks it for use off the
 * main thread.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.WorkerThread;

@WorkerThread
public class BackgroundWorkTask extends BaseWorkTask {
}
