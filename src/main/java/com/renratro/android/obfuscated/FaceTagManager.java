/*
 * removeFace wraps the file in a one-item list and queues the repository call on a single
 * background thread. The caller returns at once, and changes reach FaceRepository in the order
 * they were submitted.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Changes to the people tags that screens make one file at a time, such as removing a person's tag
 * from the photo on screen. The change is saved through FaceRepository off the main thread, one
 * change after the other; FaceTaggingDataService sends the saved changes to the server later.
 */
public final class FaceTagManager {

    public static FaceTagManager instance;

    /**
     * Lazily creates the instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized FaceTagManager getInstance() {
        if (instance == null) {
            instance = new FaceTagManager();
        }
        return instance;
    }

    /**
     * One thread, so changes are saved in the order they are made.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Removes the person's tag from the file.
     */
    public void removeFace(@NonNull final String peopleId, @NonNull MediaFile mediaFile) {
        // removePersonTags takes a list; a new one for each call means no list is shared between
        // queued tasks.
        final List<MediaFile> mediaFiles = new ArrayList<>(1);
        mediaFiles.add(mediaFile);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FaceRepository.getInstance().removePersonTags(peopleId, mediaFiles);
            }
        });
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private FaceTagManager() {
    }
}
