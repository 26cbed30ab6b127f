package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class for tracking the progress of multiple concurrent transfers.
 *
 * <p>This class tracks and sends progress updates to observers.
 * <p>Call {@link #getOrCreateEntry(Object, long)} to register an item for
 * progress tracking. Call {@link #completeEntry(Object)} to let the tracker know tracked
 * operations have completed.
 */
public class ProgressTracker2 {

	public final SyncProgressObservable progressObservable;

	/**
	 * A map of entries, keyed by the tracked item.
	 *
	 * <p>This map shrinks as items are completed.
	 */
	public final Map<Object, ProgressEntry> entriesByKey;

	public int reportInterval;
	public int sessionId;

	/**
	 * The number of completed entries.
	 */
	public int completedCount;

	public long chunkSize;
	public final Object lock = new Object();

	/**
	 * The total bytes transferred so far across all entries.
	 */
	public long uploadedBytes;

	public ProgressTracker2(int capacity) {
		entriesByKey = new HashMap<>(capacity);
		// The observable is looked up once; every event from this tracker goes to it.
		progressObservable = (SyncProgressObservable) ObservableLocator.getInstance().getView(ServiceKeys.sync_progress_observable);
	}

	public synchronized void setChunkConfig(int reportInterval, long chunkSize) {
		this.reportInterval = reportInterval;
		this.chunkSize = chunkSize;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Indicates that the transfer is completed for an item.
	 *
	 * @param key the key of the tracked item
	 */
	public synchronized void completeEntry(Object key) {
		// The count is raised before notifying, so the event carries the new total. The entry is
		// removed afterwards, so a later call with the same key creates a fresh entry.
		completedCount++;
		notifyProgress(2, key, null);
		entriesByKey.remove(key);
	}

	/**
	 * @param progressType 0 after a reset, 1 for progress, 2 when an entry completes
	 */
	public synchronized void notifyProgress(int progressType, Object key, @Nullable SyncProgressEvent.SubProgress subProgress) {
		SyncProgressEvent event = new SyncProgressEvent(sessionId, progressType, reportInterval, completedCount, chunkSize, uploadedBytes, key, subProgress);
		progressObservable.notifyObservers(event);
	}

	@NonNull
	public synchronized ProgressEntry getOrCreateEntry(Object key, long length) {
		if (!entriesByKey.containsKey(key)) {
			ProgressEntry entry = new ProgressEntry();
			entry.key = key;
			entry.listener = new SyncProgressEvent.SubProgress();
			entry.listener.subTotalBytes = length;
			entry.totalSize = (int) Math.ceil(length / 100D);
			entriesByKey.put(key, entry);
		}
		return entriesByKey.get(key);
	}

	/**
	 * Represents an ongoing transfer.
	 */
	public class ProgressEntry {

		/**
		 * The number of bytes added since the last progress notification.
		 */
		public long bytesDone;

		/**
		 * The size of each chunk within this transfer.
		 */
		public long totalSize;
		public boolean flagged;
		public Object key;
		public SyncProgressEvent.SubProgress listener;

		public synchronized void resetProgress() {
			// Removes this entry's bytes from the shared total, so a restarted transfer is not
			// counted twice.
			uploadedBytes -= listener.currentBytes;
			listener.currentBytes = 0L;
			notifyProgress(0, key, listener);
		}

		/**
		 * Called when the transfer adds more bytes to the stream.
		 *
		 * @param offset the number of bytes transferred since the last time this method was called
		 */
		public synchronized void addProgress(long offset) {
			bytesDone += offset;
			listener.currentBytes += offset;
			// Entries lock only themselves, so the shared total needs its own lock when several
			// entries add at once.
			synchronized (lock) {
				uploadedBytes += offset;
			}
			// Notifies once a full step has built up, or once the remaining bytes fit in one step,
			// so the final chunks are always reported. Only one step is subtracted, so any surplus
			// carries over to the next call.
			if (bytesDone >= totalSize || (listener.subTotalBytes - listener.currentBytes) <= totalSize) {
				bytesDone -= totalSize;
				notifyProgress(1, key, listener);
			}
		}

		/**
		 * @return whether this entry is flagged
		 */
		public boolean isFlagged() {
			return flagged;
		}

		public void setFlagged(boolean flagged) {
			this.flagged = flagged;
		}
	}
}
