/*
 * Callback pair reporting when a task starts and when it finishes, each given the
 * LifecycleListener concerned.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public interface TaskListener2 {
    void onTaskStarted(@NonNull LifecycleListener listener);

    void onTaskFinished(@NonNull LifecycleListener listener);
}
