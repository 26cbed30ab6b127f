/*
 * Describes a host that exposes its Activity and can start an Intent that expects a result back.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
    Activity getActivity();

    void startActivityForResult(Intent intent, int result);
}
