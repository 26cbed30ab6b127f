/*
 * Forwards sync broadcasts about media items to a GalleryController on the main thread. While the
 * controller is paused, intents are queued, and dispatchPending later hands them to a
 * single-thread executor; otherwise each intent goes to the executor at once. Processing unpacks
 * one item or a list, pauses after large earlier batches, and posts a callback chosen by the
 * action. A scan-done broadcast that arrives with work outstanding reports the scan, drops the
 * queue and the executor, and zeroes both counters.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.obfuscated.GalleryController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterBroadcastReceiver<T extends Parcelable> extends BroadcastReceiver {

    public final GalleryController<T, ?> listener;
    public final List<Intent> pendingIntents = new ArrayList<>();
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts intents handed to the executor but not yet started; it is volatile because onReceive
     * reads it outside the lock.
     */
    public volatile int pendingCount;
    /**
     * Item count of the previous batch, which decides the pause before the next one.
     */
    public int lastBatchSize;

    public AdapterBroadcastReceiver(GalleryController<T, ?> listener) {
        this.listener = listener;
    }

    /**
     * Call after the controller resumes; it does nothing while the controller is paused or the
     * queue is empty, and it recreates the executor if a reset dropped it.
     */
    public void dispatchPending() {
        if (!listener.isPaused() && !pendingIntents.isEmpty()) {
            if (this.executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }

            for (Intent intent : pendingIntents) {
                synchronized (this) {
                    pendingCount++;
                }
                this.executor.execute(() -> processIntent(intent, intent.getAction()));
            }
            pendingIntents.clear();
        }
    }

    /**
     * shutdown lets tasks already submitted finish; all pending main-thread posts are removed.
     */
    public void release() {
        if (this.executor != null) {
            this.executor.shutdown();
        }

        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reset runs only while work is pending; a scan-done with nothing pending falls
        // through and is queued or processed like any other intent.
        if ("com.renratro.android.home.intent.sync.action.ScanDone".equals(intent.getAction()) && pendingCount > 0) {
            mainHandler.post(listener::onScanDone);
            pendingIntents.clear();

            if (this.executor != null) {
                this.executor.shutdown();
            }
            // With the executor set to null, the next intent or dispatchPending creates a new one;
            // tasks already submitted to the old executor still run.
            this.executor = null;
            lastBatchSize = 0;
            synchronized (this) {
                pendingCount = 0;
            }
        } else if (listener.isPaused()) {
            pendingIntents.add(intent);
        } else {
            if (this.executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            synchronized (this) {
                pendingCount++;
            }
            this.executor.execute(() -> processIntent(intent, intent.getAction()));
        }
    }

    public final void processIntent(Intent intent, String action) {
        synchronized (this) {
            // Decremented when processing starts and clamped at zero, because a reset may already
            // have zeroed the count.
            pendingCount = Math.max(pendingCount - 1, 0);
        }
        List<T> items;
        try {
            // A boolean extra says whether the item extra holds a list or a single item; a
            // ClassCastException drops the intent.
            if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                items = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
            } else {
                items = new ArrayList<>(1);
                T item = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (ClassCastException e) {
            return;
        }
        final long syncSizeInBytes = intent.getLongExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", 0);
        final UIEventAction uiEventAction = (UIEventAction) intent.getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction");

        dispatchItems(items, action, syncSizeInBytes, uiEventAction);
    }

    public final void dispatchItems(final List<T> items, final String action, final long syncSizeInBytes, final UIEventAction uiEventAction) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // The sleep runs on the executor thread and delays only the next batch: 5 s after 300 or
        // more items, 2 s after 50 to 299, and no pause below 50. For example, batches of 120 then
        // 10 give a 2 s pause.
        if (lastBatchSize >= 300) {
            SystemClock.sleep(5000);
        } else if (lastBatchSize >= 50) {
            SystemClock.sleep(2000);
        }

        lastBatchSize = items.size();

        // Any other action, including a scan-done that arrived with nothing pending, is reported
        // as an update.
        if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(action)) {
            mainHandler.post(() -> listener.onItemsAdded(items));
        } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(action)) {
            mainHandler.post(() -> listener.onItemsDeleted(items, syncSizeInBytes, uiEventAction));
        } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice".equals(action)) {
            mainHandler.post(() -> listener.onItemsDeletedFromDevice(items, syncSizeInBytes, uiEventAction));
        } else {
            mainHandler.post(() -> listener.onItemsUpdated(items));
        }
    }
}
