/*
 * Runs the optimize-images prefetch off the main thread, then tells the shared storage cache that
 * categories changed. The context is held weakly, so if it is collected before either step, that
 * step does nothing.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;

import java.lang.ref.WeakReference;

public class OptimizeImagesTask extends AsyncTask<Void, Void, Boolean> {
    public final Logger LOG;
    public WeakReference<Context> contextRef;

    public OptimizeImagesTask(Context context) {
        this.LOG = LoggerFactory.getLogger(OptimizeImagesTask.class);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Boolean doInBackground(Void... params) {
        if (contextRef.get() == null) {
            return false;
        }

        // A failed prefetch is only logged and the result stays true, so false only means the
        // context was gone.
        try {
            OptimizeDataPrefetcher.prefetchOptimizeImages(contextRef.get());
        } catch (Exception e) {
            LOG.error("[Exception] Unable to get optimize images ", e);
        }

        return true;
    }

    @Override
    public void onPostExecute(@NonNull Boolean success) {
        // The success flag is not read; the cache notification depends only on the context still
        // being reachable.
        Context context = this.contextRef.get();
        if (context == null) {
            return;
        }

        OptimizeStorageCache.getInstance().notifyCategoriesChanged();
    }
}
