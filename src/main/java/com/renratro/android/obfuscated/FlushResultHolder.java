/*
 * Mutable holder pairing an event count that starts at 0 with a FlushResult that starts at
 * SUCCESS.
 */
package com.renratro.android.obfuscated;

import com.facebook.appevents.FlushResult;

public class FlushResultHolder {
    public int eventCount = 0;
    public FlushResult flushResult = FlushResult.SUCCESS;
}
