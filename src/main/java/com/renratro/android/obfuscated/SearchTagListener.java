/*
 * Loads face-tag images into ImageViews with Glide, preferring the media file at its own path,
 * then a cached download, and otherwise downloading on a four-thread pool. For a download,
 * loadImage stores a PendingRequest keyed by person and file id in the entries map; a FileLoadTask
 * fetches the file, checks its fingerprint or falls back to the thumbnail, and onPostExecute hands
 * the result to loadFullImage or loadThumbnail. Both loaders build their transformation chain from
 * the current scale type, override size and rotation flag, so setters affect only loads started
 * afterwards. cancelRequest, prepareEntry and shutdown keep stale results from reaching a view.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.Face;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchTagListener
{
    /**
     * Shared by the Glide failure callbacks and the background tasks to log load and download
     * errors.
     */
    public static Logger logger = LoggerFactory.getLogger(SearchTagListener.class);

    public final Context context;
    public final com.bumptech.glide.RequestManager requestManager;
    /**
     * One PendingRequest per buildKey value; prepareEntry replaces an entry, cancelRequest removes
     * one, and the failure callbacks look entries up to decide on a retry.
     */
    public final Map<String, PendingRequest> entries;

    /**
     * Runs FileLoadTask instances in parallel, up to four at once; shutdown stops it and
     * onPostExecute checks isShutdown before touching a view.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Starts at Integer.MIN_VALUE, which Glide treats as Target.SIZE_ORIGINAL, so images load at
     * source size until setOverrideSize is called.
     */
    public int overrideWidth;

    public int overrideHeight;

    /**
     * Chooses the last step of the chain built in buildTransformations.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    public final boolean rotationEnabled;

    /**
     * Applied only in loadFullImage, so full images are never decoded as hardware bitmaps while
     * thumbnails may be.
     */
    public final RequestOptions requestOptions;

    public SearchTagListener(@NonNull Context context)
    {
        this(context, false);
    }

    public SearchTagListener(@NonNull Context context, boolean enableRotation)
    {
        this.context = context;
        this.requestManager = ImageLoaderFactory.create(context);
        this.entries = new HashMap<>();
        this.overrideWidth = Integer.MIN_VALUE;
        this.overrideHeight = Integer.MIN_VALUE;
        this.rotationEnabled = enableRotation;
        this.requestOptions = new RequestOptions().disallowHardwareConfig();
    }

    /**
     * Combines person and file ids, e.g. peopleId 7 and fileId 42 give "7_42", so a second request
     * for the same face in the same file replaces the first.
     */
    public final String buildKey(Face tag)
    {
        return tag.peopleId + "_" + tag.fileId;
    }

    /**
     * Does nothing when no entry exists; otherwise the cancelled flag makes a finished task skip
     * its view even if TaskUtils.cancel cannot stop it.
     */
    public void cancelRequest(Face tag)
    {
        PendingRequest entry = entries.remove(buildKey(tag));
        if (entry != null)
        {
            entry.setCancelled(true);
            TaskUtils.cancel(entry.getTask());
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    public void setOverrideSize(int width, int height)
    {
        overrideWidth = width;
        overrideHeight = height;
    }

    /**
     * A missing or zero-length file counts as absent and yields null, sending the caller on to the
     * next source.
     */
    public final File fetchLocalFile(MediaFile mediaFile)
    {
        File file = new File(mediaFile.path);
        if (file.exists() && file.length() > 0L)
        {
            return file;
        }
        return null;
    }

    /**
     * Tries the file at mediaFile.path, then the temp download file, and only then starts a
     * background download.
     */
    public void loadImage(@NonNull Face face, ImageView imageView)
    {
        File localFile = fetchLocalFile(face.mediaFile);
        if (localFile != null)
        {
            loadFullImage(localFile, face, imageView);
            return;
        }

        File cachedFile = MediaDownloader.DownloadUtils.getTempFile(context, face.mediaFile);
        if (cachedFile.exists() && cachedFile.length() > 0)
        {
            loadFullImage(cachedFile, face, imageView);
        }
        else
        {
            // prepareEntry always stores an entry under this key, so the containsKey check that
            // follows passes.
            prepareEntry(face);
            if (entries.containsKey(buildKey(face)))
            {
                PendingRequest entry = entries.get(buildKey(face));
                entry.setTarget(imageView);
                entry.setFace(face);
                // A fresh task per call, run on the pool instead of AsyncTask's default serial
                // executor so several downloads can overlap.
                entry.setTask(new FileLoadTask(entry));
                entry.getTask().executeOnExecutor(executor);
            }
        }
    }

    /**
     * Order matters: FileSignature decodes the file first, then the face crop, rotation and
     * scaling run on its result. For example, with a face, rotation on and FIT_CENTER the chain is
     * FileSignature, FaceBitmapTransform, RotationTransformation, FitCenter; thumbnails pass a
     * null face and get no crop.
     */
    public final MultiTransformation<Bitmap> buildTransformations(File file, Face face, boolean rotatable)
    {
        List<BitmapTransformation> transformationList = new ArrayList<>();
        transformationList.add(new FileSignature(file, false));
        if (face != null)
        {
            transformationList.add(new FaceBitmapTransform(face));
        }
        if (rotatable)
        {
            transformationList.add(new RotationTransformation());
        }
        // CENTER_INSIDE adds its step and falls through to the default break; scale types other
        // than the three listed add no scaling step.
        switch (scaleType)
        {
            case CENTER_INSIDE : transformationList.add(new CenterInsideTransformation());

            default:

                break;
            case FIT_CENTER : transformationList.add(new FitCenter());

                break;
            case CENTER_CROP : transformationList.add(new CenterCropTransformation());

                break;
        }
        return new MultiTransformation<>(transformationList);
    }

    /**
     * Builds one Glide bitmap request with the placeholder colour, the shared requestOptions, the
     * transformation chain and the size override applied last.
     */
    public final void loadFullImage(File file, Face face, ImageView imageView)
    {
        RequestOptions options = new RequestOptions().override(overrideWidth, overrideHeight)
                .downsample(DownsampleStrategy.DEFAULT);
        MultiTransformation<Bitmap> transformation = buildTransformations(file, face, rotationEnabled);
        requestManager.asBitmap().load(file).addListener(new ResourceRequestListener<Bitmap>()
        {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
            {
                // Returning true keeps Glide from passing the failure on to the target. A retry
                // happens only while an entry for this face is still registered and not yet marked
                // failed, and it goes back through loadImage, which picks the source again.
                logger.warn("Loading Full Image failed, details: " + e);
                PendingRequest entry = SearchTagListener.this.entries.get(SearchTagListener.this.buildKey(face));
                if (entry != null && !entry.isLoadFailed())
                {
                    SearchTagListener.this.loadImage(entry.getFace(), entry.getTarget());
                    entry.setLoadFailed(true);
                }
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
            {
                // Returning false lets Glide set the bitmap on the view as usual.
                return false;
            }
        })
                .placeholder(com.renratro.android.mediabackup.vault.cricket.R.color.light_gray_background_color)
                .apply(requestOptions)
                .transform(transformation).apply(options).into(imageView);
    }

    /**
     * Like loadFullImage but loads a Drawable with the default transition, crops no face and skips
     * requestOptions; on failure it reloads the same file once per entry, into that entry's
     * current target.
     */
    public final void loadThumbnail(File file, String key, ImageView imageView)
    {
        RequestOptions options = new RequestOptions().override(overrideWidth, overrideHeight)
                .downsample(DownsampleStrategy.DEFAULT);
        requestManager.load(file).addListener(new ResourceRequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                logger.warn("Loading Thumbnail Image failed, details: " + e);
                PendingRequest entry = SearchTagListener.this.entries.get(key);
                if (entry != null && !entry.isLoadFailed())
                {
                    SearchTagListener.this.loadThumbnail(file, key, entry.getTarget());
                    entry.setLoadFailed(true);
                }
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                return false;
            }
        })
                .transition(new DrawableRequestBuilder().applyDefaultOptions())
                .placeholder(com.renratro.android.mediabackup.vault.cricket.R.color.light_gray_background_color)
                .transform(buildTransformations(file, null, rotationEnabled)).apply(options).into(imageView);
    }

    /**
     * Cancels and detaches the previous entry for the key so its task's onPostExecute sees
     * cancelled and skips the view; the new entry has no task until loadImage sets one.
     */
    public final void prepareEntry(Face tag)
    {
        String key = buildKey(tag);
        PendingRequest entry = entries.remove(key);
        if (entry != null)
        {
            entry.setCancelled(true);
            entry.setTarget(null);
        }
        entry = new PendingRequest();
        entry.setMediaFile(tag.mediaFile);
        entry.setFace(tag);
        entries.put(key, entry);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; tasks that still finish see
     * isShutdown and skip their view.
     */
    public void shutdown()
    {
        executor.shutdownNow();
    }

    /**
     * Crops the decoded bitmap to the face bounds mapped to output size by ScreenLauncher.toRect,
     * then scales the crop to fill outWidth by outHeight. Missing bounds, or any exception such as
     * a rectangle outside the bitmap, returns the input unchanged.
     */
    public static class FaceBitmapTransform extends BitmapTransformation
    {
        public final Face face;

        public FaceBitmapTransform(Face face)
        {
            this.face = face;
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight)
        {
            float[] faceBounds = face.getFaceBounds();
            if (faceBounds == null)
            {
                return toTransform;
            }
            try
            {
                RectF rectF = ScreenLauncher.toRect(faceBounds, toTransform.getWidth(),
                        toTransform.getHeight(), outWidth, outHeight);
                // Each edge is truncated before subtracting, e.g. left 10.7 and right 210.2 give
                // width 200.
                int width = (int) rectF.right - (int) rectF.left;
                int height = (int) rectF.bottom - (int) rectF.top;
                Matrix matrix = new Matrix();
                if (width != outWidth || height != outHeight)
                {
                    // E.g. a 200 by 100 crop for a 400 by 400 output scales by 2.0 and 4.0.
                    matrix.setScale((float) outWidth / width, (float) outHeight / height);
                }
                Bitmap bitmap = Bitmap.createBitmap(toTransform, (int) rectF.left, (int) rectF.top,
                        width, height, matrix, true);
                if (bitmap != null)
                {
                    return bitmap;
                }
            } catch (Exception e)
            {
                // fall back to the untransformed bitmap
            }
            return toTransform;
        }

        @Override
        public boolean equals(@Nullable Object o)
        {
            // Equality, hash and disk cache key all follow the face, so results cached for one
            // face are not reused for another; equality also needs a non-null face.
            return o instanceof FaceBitmapTransform && face != null && face.equals(((FaceBitmapTransform) o).face);
        }

        @Override
        public int hashCode()
        {
            return 598219390 + face.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
        {
            String toHash = "com.bumptech.glide.transformations.FaceBitmapTransform" + face.fileId + face.peopleId;
            messageDigest.update(toHash.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Replaces the incoming bitmap with one decoded afresh from the file path by
     * AppUtils.decodeBitmap, passing 0 for both sizes unless useSize is set; buildTransformations
     * always passes false. A null path or a failed decode returns the input.
     */
    public static class FileSignature extends BitmapTransformation
    {
        public final boolean useSize;
        public final String path;

        public FileSignature(File file, boolean useSize)
        {
            this.useSize = useSize;
            path = file == null ? null : file.getAbsolutePath();
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight)
        {
            if (path == null)
            {
                return toTransform;
            }
            try
            {
                Bitmap bitmap = AppUtils.decodeBitmap(path, !useSize ? 0 : outWidth,
                        !useSize ? 0 : outHeight);
                if (bitmap != null)
                {
                    return bitmap;
                }
            } catch (Exception e)
            {
                // fall back to the untransformed bitmap
            }
            return toTransform;
        }

        @Override
        public boolean equals(@Nullable Object o)
        {
            // Two instances are equal only for the same absolute path.
            return o instanceof FileSignature && path != null && path.equals(((FileSignature) o).path);
        }

        @Override
        public int hashCode()
        {
            return -143770378 + path.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
        {
            // The disk cache key includes the path, so different files never share a cached
            // result.
            String toHash = "com.bumptech.glide.transformations.RotatedBitmapTransform" + path;
            messageDigest.update(toHash.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Per-key state shared between loadImage, the task and the failure callbacks: cancelled and
     * target decide whether a result is shown, and loadFailed allows at most one retry per entry.
     */
    public class PendingRequest
    {
        public ImageView target;

        public Face face;

        public MediaFile mediaFile;

        public FileLoadTask task;

        public boolean loadFailed;

        public boolean cancelled;

        public PendingRequest()
        {
        }

        public ImageView getTarget()
        {
            return target;
        }

        public void setTarget(ImageView target)
        {
            this.target = target;
        }

        public Face getFace()
        {
            return face;
        }

        public void setFace(Face face)
        {
            this.face = face;
        }

        public void setMediaFile(MediaFile mediaFile)
        {
            this.mediaFile = mediaFile;
        }

        public FileLoadTask getTask()
        {
            return task;
        }

        public void setTask(FileLoadTask task)
        {
            this.task = task;
        }

        public boolean isLoadFailed()
        {
            return loadFailed;
        }

        public void setLoadFailed(boolean loadFailed)
        {
            this.loadFailed = loadFailed;
        }

        public void setCancelled(boolean cancelled)
        {
            this.cancelled = cancelled;
        }
    }

    /**
     * Downloads the full file, checks its fingerprint against mediaFile.fileFingerPrint and, on a
     * mismatch, deletes the temp copy and downloads once more. A second mismatch or any exception
     * sets fallback and returns the thumbnail, fetched beforehand if missing, or null if it does
     * not exist.
     */
    @SuppressLint("StaticFieldLeak")
    public class FileLoadTask extends AsyncTask<Object, Void, File> implements MediaDownloader.DownloadUtils.CancelSignal
    {
        public PendingRequest entry;

        public boolean fallback;

        public FileLoadTask(PendingRequest entry)
        {
            this.entry = entry;
        }

        @Override
        public File doInBackground(Object... args)
        {
            File thumbnail = CloudSyncScheduler.getThumbnailFile(context, entry.mediaFile);
            try
            {
                if (!thumbnail.exists())
                {
                    thumbnail = CloudSyncScheduler.fetchThumbnail(context, entry.mediaFile);
                }
                File mediaFile = MediaDownloader.DownloadUtils.downloadTo(context, entry.mediaFile, this, false);
                File file = mediaFile.getAbsoluteFile();
                String fingerPrint = FileFingerprints.compute(file);
                if (fingerPrint.equals(entry.mediaFile.fileFingerPrint))
                {
                    return mediaFile;
                }
                MediaDownloader.DownloadUtils.deleteTempFile(context, entry.mediaFile);
                mediaFile = MediaDownloader.DownloadUtils.downloadTo(context, entry.mediaFile, this, false);
                file = mediaFile.getAbsoluteFile();
                fingerPrint = FileFingerprints.compute(file);
                if (fingerPrint.equals(entry.mediaFile.fileFingerPrint))
                {
                    return mediaFile;
                }
            } catch (Exception e)
            {
                logger.warn("Exception: " + e);
                MediaDownloader.DownloadUtils.deleteTempFile(context, entry.mediaFile);
            }
            // Read later by onPostExecute to choose the thumbnail loader.
            fallback = true;
            return thumbnail.exists() ? thumbnail : null;
        }

        @Override
        public boolean shouldDeleteTempFile()
        {
            // isAborted returns false whatever the entry's cancelled flag; cancellation is checked
            // only in onPostExecute.
            return true;
        }

        @Override
        public boolean isAborted()
        {
            return false;
        }

        @Override
        public void onPostExecute(File file)
        {
            // Runs on the main thread; a cancelled entry, a cleared target or a shut-down executor
            // discards the result.
            if (!entry.cancelled && entry.getTarget() != null && !executor.isShutdown())
            {
                if (fallback)
                {
                    loadThumbnail(file, buildKey(entry.getFace()), entry.getTarget());
                }
                else
                {
                    loadFullImage(file, entry.getFace(), entry.getTarget());
                }
            }
        }
    }

    public static Logger getLogger()
    {
        return logger;
    }

    /**
     * Static pass-throughs giving outside code the load methods, context, executor, key builder
     * and the entries map itself, not a copy; they add no logic.
     */
    public static void loadFullImageFor(SearchTagListener searchTagListener, File mediaFile, Face face, ImageView target)
    {
        searchTagListener.loadFullImage(mediaFile, face, target);
    }

    public static void loadThumbnailFor(SearchTagListener searchTagListener, File thumbnailFile, String s, ImageView target)
    {
        searchTagListener.loadThumbnail(thumbnailFile, s, target);
    }

    public static Context contextOf(SearchTagListener searchTagListener)
    {
        return searchTagListener.context;
    }

    public static ExecutorService executorOf(SearchTagListener searchTagListener)
    {
        return searchTagListener.executor;
    }

    public static Map entriesOf(SearchTagListener searchTagListener)
    {
        return searchTagListener.entries;
    }

    public static String keyOf(SearchTagListener searchTagListener, Face face)
    {
        return searchTagListener.buildKey(face);
    }

}
