/*
 * Keeps a process-wide set of file ids behind a lazily created singleton. add, remove and
 * isIgnored each lock the instance, so every call works on the set as one step. Ids are boxed
 * longs in a HashSet, so adding an id twice keeps a single entry and one remove clears it.
 */
package com.renratro.android.obfuscated;

import java.util.HashSet;
import java.util.Set;

/**
 * The files a running backup is transferring right now, by local id. A delete from the device
 * leaves these in the lists on screen: the upload already holds the file open, so it still reaches
 * the cloud, and the file's record is only settled once the backup is done with it.
 *
 * SyncStatusManager fills the list from the backup's progress events.
 */
public final class SyncIgnoreList {

    public static SyncIgnoreList instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized SyncIgnoreList getInstance() {
        if (instance == null) {
            instance = new SyncIgnoreList();
        }
        return instance;
    }

    /**
     * Written from the sync's transfer threads and read on the main thread, so every access locks
     * the set.
     */
    public final Set<Long> fileIds = new HashSet<>();

    public synchronized void add(long fileId) {
        fileIds.add(fileId);
    }

    public synchronized void remove(long fileId) {
        // Removing an id that is not in the set does nothing.
        fileIds.remove(fileId);
    }

    public synchronized boolean isIgnored(long fileId) {
        return fileIds.contains(fileId);
    }

    private SyncIgnoreList() {
    }
}
