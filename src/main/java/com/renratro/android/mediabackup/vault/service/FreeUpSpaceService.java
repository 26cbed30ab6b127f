/*
 * Handles a queued free-up-space job off the main thread: it refreshes the media index, writes the
 * total file size from the intent into the shared OptimizeStorageCache, then sends a local success
 * broadcast so in-process listeners can react.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.obfuscated.MediaIndexHelper;

public class FreeUpSpaceService extends JobIntentService
{

    @Override
    public void onHandleWork(@NonNull Intent intent)
    {
        new MediaIndexHelper(this).refreshIndex();
        long imageSize = intent
                .getLongExtra("com.renratro.android.mediabackup.vault.service.extra.TotalFileSize", 0L);
        // A missing size extra yields 0, and that 0 is still written to the cache.
        OptimizeStorageCache.getInstance().setTimestamp(imageSize);
        Intent broadcastIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
