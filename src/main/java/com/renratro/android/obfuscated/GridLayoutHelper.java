/*
 * Holds two maps: running fetches keyed by file id, and the file each view currently wants. load
 * records the view's file, then either draws a local source through Glide or clears the view and
 * submits at most one fetch per id. The fetch result is posted to the main thread, which drops the
 * fetch entry and draws the thumbnail into every view still waiting for that file. Both maps are
 * unsynchronized and the callback changes them on the main thread, so load, remove and clear need
 * to run there too.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the thumbnails of a grid's cells. A file on the device is drawn from the device's copy; a
 * file only on the cloud is drawn from its thumbnail, which is fetched from the cloud in the
 * background the first time it is needed. All cells are drawn at the same size, the size of one
 * cell of the grid.
 *
 * A cell recycled for another file drops the fetch it was waiting for, so scrolling fast through
 * a long grid does not queue the thumbnails of every file passed.
 */
public class GridLayoutHelper {

    private static final Logger logger = LoggerFactory.getLogger(GridLayoutHelper.class);

    /**
     * Thumbnails are fetched two at a time, shared by every grid, so a grid opening does not hold
     * up the other background work of the app.
     */
    private static final ExecutorService fetchExecutor = Executors.newFixedThreadPool(2);

    public final Context context;
    /**
     * Brings fetch results back to the main thread, where the maps and the views are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The fetches still running, by file id.
     */
    private final Map<Long, Future<?>> fetches = new HashMap<>();

    /**
     * The file each image view should show now. A fetch that ends after its view has moved on to
     * another file leaves the view alone.
     */
    private final Map<ImageView, MediaFile> targets = new WeakHashMap<>();

    /**
     * These stay 0 until setImageSize is called.
     */
    public int imageWidth;
    public int imageHeight;

    public GridLayoutHelper(Context context) {
        // Glide.with on the application context ties requests to the application's lifetime rather
        // than an activity's.
        this.context = context.getApplicationContext();
    }

    /**
     * The size thumbnails are decoded at, in pixels. With no size set yet (0), they are decoded at
     * the size of the view they go into.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Draws the file's thumbnail into the view, fetching it first when the file is only on the
     * cloud and its thumbnail is not here yet.
     */
    public void load(@NonNull final MediaFile file, @NonNull final ImageView view) {
        // This replaces any file the view had before, so a fetch still running for the old file
        // later finds this view is no longer waiting for it.
        targets.put(view, file);

        File source = getLocalSource(file);
        // A thumbnail fetched earlier also counts here, so each file is fetched at most once while
        // its thumbnail file stays.
        if (source.exists()) {
            show(source, view);
            return;
        }

        // Nothing to draw yet: the cell stays empty until the thumbnail arrives.
        Glide.with(context).clear(view);
        // A second view asking for the same file while a fetch runs only adds its entry in
        // targets. The callback walks every target, so both views get the thumbnail.
        if (fetches.containsKey(file.id)) {
            return;
        }
        // The Future is kept so remove and clear can cancel the fetch.
        fetches.put(file.id, fetchExecutor.submit(() -> {
            File thumbnail = null;
            try {
                thumbnail = CloudSyncScheduler.fetchThumbnail(context, file);
            } catch (IOException | RuntimeException e) {
                logger.warn("No thumbnail for file " + file.fileId, e);
            }
            final File fetched = thumbnail;
            mainHandler.post(() -> {
                // The entry is dropped on failure too, so a later load of the same file starts a
                // new fetch.
                fetches.remove(file.id);
                if (fetched == null || !fetched.exists()) {
                    return;
                }
                // Matching uses MediaFile.equals, while fetches is keyed by file.id.
                for (Map.Entry<ImageView, MediaFile> entry : targets.entrySet()) {
                    if (file.equals(entry.getValue())) {
                        show(fetched, entry.getKey());
                    }
                }
            });
        }));
    }

    /**
     * Forgets the file: a fetch of its thumbnail still running is stopped, and no view waits for
     * it any more. Called when a cell showing the file is recycled.
     */
    public void remove(MediaFile file) {
        // A null file, such as a cell that never had one, is ignored.
        if (file == null) {
            return;
        }
        Future<?> fetch = fetches.remove(file.id);
        if (fetch != null) {
            // cancel(true) interrupts a fetch that is running. A result that was already posted
            // still runs, but after the loop below no view is waiting for it.
            fetch.cancel(true);
        }
        // The iterator's remove deletes entries during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<ImageView, MediaFile>> iter = targets.entrySet().iterator();
        while (iter.hasNext()) {
            if (file.equals(iter.next().getValue())) {
                iter.remove();
            }
        }
    }

    /**
     * Stops every fetch and forgets every view. Called when the grid goes away.
     */
    public void clear() {
        // Callbacks already posted to the main thread still run, but they find targets empty and
        // draw nothing.
        for (Future<?> fetch : fetches.values()) {
            fetch.cancel(true);
        }
        fetches.clear();
        targets.clear();
    }

    /**
     * The device's copy when there is one, otherwise the thumbnail kept for the file (which may
     * not exist yet).
     */
    private File getLocalSource(MediaFile file) {
        // With no path, or a path whose file is gone, the kept thumbnail path is returned whether
        // or not that file exists; load checks exists.
        if (file.path != null) {
            File original = new File(file.path);
            if (original.exists()) {
                return original;
            }
        }
        return CloudSyncScheduler.getThumbnailFile(context, file);
    }

    private void show(File source, ImageView view) {
        // The file's date goes into the key, so a file changed in place is drawn again.
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(source)
                .signature(new ObjectKey(source.lastModified()))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade());
        // Both sides must be positive. For example, 0 by 200 sets no override, and Glide uses the
        // view's size.
        if (imageWidth > 0 && imageHeight > 0) {
            request = request.override(imageWidth, imageHeight);
        }
        // into replaces any earlier Glide request on the view, so a recycled cell does not receive
        // the previous file's image.
        request.into(view);
    }
}
