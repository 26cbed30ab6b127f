/*
 * Tracks whether an export is running and how far it has got, and dispatches state events when an
 * export starts, progresses and finishes. startExport and finishExport flip an atomic flag, so
 * each transition dispatches its event only once. updateProgress feeds the tracker and, if a
 * listener is set, schedules progressNotifier on the main thread, which reads the progress when it
 * runs.
 */
package ly.img.android.pesdk.backend.model.state;

import com.renratro.android.obfuscated.ProgressTracker;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressState extends ImglyState {

    public AtomicBoolean exporting = new AtomicBoolean(false);
    public ProgressTracker progressTracker = new ProgressTracker();
    public ProgressListener listener = null;

    public boolean isExporting() {
        return exporting.get();
    }

    public float getProgress() {
        return progressTracker.getProgress();
    }

    public ProgressState() {
    }

    @Deprecated
    public interface LegacyProgressListener {
        void onProgressUpdate(float progress);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * compareAndSet lets only a running export dispatch the finish event and reset the tracker, so
     * a repeated call does nothing.
     */
    public synchronized void finishExport() {
        if (exporting.compareAndSet(true, false)) {
            dispatchEvent("ProgressState.EXPORT_FINISH");
            progressTracker.reset();
        }
    }

    public void startExport() {
        // A start call while an export is already running dispatches nothing.
        if (exporting.compareAndSet(false, true)) {
            dispatchEvent("ProgressState.EXPORT_START");
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void updateProgress(final int totalBlocks, final long finishedBlocks, final long currentBlock) {
        progressTracker.update(totalBlocks, finishedBlocks, currentBlock);
        dispatchEvent("ProgressState.EXPORT_PROGRESS");
        if (listener != null) {
            // progressNotifier is queued only when a listener is set at the time of the call.
            ThreadUtils.runOnMainThread(progressNotifier);
        }
    }

    /**
     * Widens the int counts to long and delegates, so both overloads share one path.
     */
    public void updateProgress(final int totalBlocks, final int finishedBlocks, final int currentBlock) {
        updateProgress(totalBlocks, (long) finishedBlocks, (long) currentBlock);
    }

    public ThreadUtils.MainThreadRunnable progressNotifier = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
            // Reads the field once, because setListener may replace or clear it between the update
            // and this run.
            ProgressListener current = listener;
            if (current != null) {
                current.onProgress(getProgress());
            }
        }
    };
}
