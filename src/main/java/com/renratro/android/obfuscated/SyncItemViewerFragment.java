/*
 * Shows one synced media item full screen inside a swipe viewer. It loads the best available file
 * in the background, falling back to a preview file, draws it with Glide and lets the user open
 * videos and live photos in an external player. It also plays the embedded clip of a motion photo
 * on a SurfaceView. A FileLoadTask is started on a thread pool shared by all pages once the first
 * layout runs, and later through loadItem. The flags selected, refreshing and reloadPending, set
 * on the UI thread, decide whether a task downloads and what it does when it finishes. onCreate
 * must read the MediaFile before onCreateView, because the motion player setup depends on it.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.ZoomableImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncItemViewerFragment extends Fragment implements SingleTapListener {
    /**
     * One pool of three threads is shared by every instance, so at most three file loads from all
     * pages run at once and the rest wait in its queue.
     */
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(3);
    public final Logger logger = LoggerFactory.getLogger(SyncItemViewerFragment.class);
    public ZoomableImageView imageView;
    public View loadingView;
    public SurfaceView motionSurface;
    public MediaPlayer motionPlayer;
    public AsyncTask loadTask;
    public com.bumptech.glide.RequestManager imageLoader;
    public Button playMotionButton;
    public View decorView;
    /**
     * Set by showItemAt; a task started while it is true downloads the file even for videos and
     * tells the activity when it is done.
     */
    public boolean selected;
    /**
     * Becomes true in onDestroyView and is returned by FileLoadTask.isAborted, so a download still
     * running for a destroyed view can see that it should stop.
     */
    public boolean destroyed;
    public boolean userVisible;
    public int position;
    /**
     * Stored by showItemAt and passed to the activity's onFragmentAction once this page has
     * finished loading.
     */
    public int pendingPosition;
    /**
     * Set by playVideo when the video is not cached; the next finished foreground task clears it
     * and plays the video.
     */
    public boolean refreshing;
    public boolean reloadPending;
    public boolean autoPlayMotion;
    public boolean motionPhotoEnabled;
    public MediaFile mediaFile;

    /**
     * Returns true only when a zoom was actually undone, so a caller can tell whether the call
     * changed anything.
     */
    public boolean resetZoomIfZoomed() {
        if (imageView != null && imageView.isZoomed()) {
            imageView.resetZoom();
            return true;
        } else {
            return false;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Set by the pager before the page is shown: pages close to the first one shown load through
     * their first layout, so loadItem does not start a second load for them.
     */
    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    public final void setLoadingVisible(boolean visible) {
        this.loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the page as selected before loading, so the started task downloads the file and
     * reports pendingPosition back to the activity when it finishes.
     */
    public void showItemAt(int pendingPosition) {
        this.pendingPosition = pendingPosition;
        this.selected = true;
        this.loadItem();
        this.setLoadingVisible(true);
    }

    /**
     * reloadPending blocks a second reload; only a tap on play clears it, so after the first
     * reload other calls do nothing. A null context means the fragment is detached, and no task is
     * started.
     */
    public void loadItem() {
        if (!this.reloadPending && this.getContext() != null) {
            this.reloadPending = true;
            this.loadTask = (new SyncItemViewerFragment.FileLoadTask(true, this.getContext())).executeOnExecutor(threadPool);
        }
    }

    public final void setPlayButtonVisible(boolean visible) {
        // Same visibility pattern as setLoadingVisible; the button exists only after onCreateView.
        this.playMotionButton.setVisibility(visible ? 0 : 8);
    }

    public final void setWaterMarkVisible(boolean visible) {
        // getView is required here, so calling this before onCreateView or after onDestroyView
        // throws.
        Objects.requireNonNull(this.getView())
                .findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_play_video_water_mark)
                .setVisibility(visible ? 0 : 8);
    }

    /**
     * The argument key here must match the one onCreate reads; a fragment created any other way
     * has no arguments, and onCreate throws.
     */
    public static SyncItemViewerFragment newInstance(MediaFile file) {
        SyncItemViewerFragment fragment = new SyncItemViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.renratro.android.mediabackup.vault.fragment.extra.MediaFile", file);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_item_viewer, container, false);
        // Reset on each new view, because onDestroyView sets it and the same fragment instance can
        // create its view again.
        this.destroyed = false;
        // The button must be found before initMotionPlayer, which sets its margin and click
        // listener.
        this.playMotionButton = view.findViewById(com.renratro.android.mediabackup.vault.R.id.playMotionPhotoBtn);
        this.playMotionButton.setVisibility(View.GONE);
        this.initMotionPlayer(view);
        this.imageView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_full_view);
        this.imageView.setSingleTapListener(this);
        this.loadingView = view.findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_loading);
        View viewerRoot = view.findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer);
        viewerRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so exactly one load starts per created
                // view. This load bypasses loadItem and its reloadPending check.
                viewerRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (SyncItemViewerFragment.this.getContext() != null) {
                    loadTask = (new SyncItemViewerFragment.FileLoadTask(true, SyncItemViewerFragment.this.getContext())).executeOnExecutor(threadPool);
                }

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // decorView is used by hideSystemUi, showSystemUi and onSingleTap, so taps and motion
        // playback depend on this having run.
        this.decorView = Objects.requireNonNull(this.getActivity()).getWindow().getDecorView();
    }

    /**
     * Portrait adds the navigation bar height to the base margin, for example a 40 px base plus a
     * 48 px bar gives 88 px; landscape uses the base margin alone.
     */
    public final void setPlayMotionButtonMargin(@NonNull Configuration configuration) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.playMotionButton.getLayoutParams();
        int margin = this.getResources().getDimensionPixelSize(R.dimen.play_motion_button_margin_bottom);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            margin += AppUtils.getNavigationBarHeight(Objects.requireNonNull(this.getActivity()));
        }
        params.bottomMargin = margin;
        this.playMotionButton.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setPlayMotionButtonMargin(newConfig);
        this.updateMotionPlayerLayout(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mediaFile = Objects.requireNonNull(this.getArguments()).getParcelable("com.renratro.android.mediabackup.vault.fragment.extra.MediaFile");
        // Auto play is read only on a fresh creation; a fragment restored from saved state keeps
        // the default false, so the clip does not start by itself again.
        this.motionPhotoEnabled = FeatureFlags2.isEnabled(Objects.requireNonNull(this.getContext()), R.bool.feature_motion_photo);
        if (this.motionPhotoEnabled && savedInstanceState == null) {
            this.autoPlayMotion = FeatureFlags2.isEnabled(Objects.requireNonNull(this.getContext()), R.bool.feature_motion_photo_auto_play);
        }

        // Default request options limit decoded images to the screen size in pixels, scaled to fit
        // inside it, so a large photo is not decoded at full resolution.
        this.imageLoader = ImageLoaderFactory.with(this);
        Configuration config = this.getResources().getConfiguration();
        this.imageLoader.setDefaultRequestOptions((new com.bumptech.glide.request.RequestOptions()).override(AppUtils.dpToPx(this.getContext(), (float)config.screenWidthDp),
                AppUtils.dpToPx(this.getContext(), (float)config.screenHeightDp)).downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.FIT_CENTER));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.destroyed = true;
        // Cancelling the task and setting destroyed together stop both the task's UI callbacks and
        // any download that polls isAborted.
        TaskUtils.cancel(this.loadTask);
        this.releaseMotionPlayer();
    }

    public final void hideSystemUi() {
        this.decorView.setSystemUiVisibility(3846);
    }

    public final void showSystemUi() {
        this.decorView.setSystemUiVisibility(3840);
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        // Reads one flag of the decor view's current visibility to decide which of the two system
        // UI states to switch to, so each tap toggles between them.
        boolean systemUiVisible = (this.decorView.getSystemUiVisibility() & 2) == 0;
        if (systemUiVisible) {
            this.hideSystemUi();
        } else {
            this.showSystemUi();
        }
        return true;
    }

    /**
     * Only motion photos have a player. Any exception from stop or release, including one from a
     * player that was never created, is logged instead of thrown.
     */
    public final void releaseMotionPlayer() {
        if (!this.mediaFile.isMotionPhoto) {
            return;
        }
        try {
            this.motionPlayer.stop();
            this.motionPlayer.release();
        } catch (Exception e) {
            this.logger.error("Exception in closing motion player.");
        }
    }

    /**
     * Does nothing for ordinary items. For motion photos it wires the play button to
     * crossfadeMedia(true) and attaches the player to the surface while the surface exists.
     */
    public final void initMotionPlayer(@NonNull View view) {
        if (!this.mediaFile.isMotionPhoto) {
            return;
        }
        this.setPlayMotionButtonMargin(this.getResources().getConfiguration());
        this.playMotionButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackAction(Objects.requireNonNull(this.getContext()), UIEventAction.ActionPlayPhoto,
                    UIEventScreen.FullView, (Map)null);
            this.crossfadeMedia(true);
        });
        this.motionPlayer = new MediaPlayer();
        this.motionSurface = view.findViewById(com.renratro.android.mediabackup.vault.R.id.surface_holder);
        SurfaceHolder holder = this.motionSurface.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                SyncItemViewerFragment.this.motionPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                try {
                    // The player may already be released when the surface goes away, so the
                    // IllegalStateException from detaching it is ignored.
                    SyncItemViewerFragment.this.motionPlayer.setDisplay(null);
                } catch (IllegalStateException e) {
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }
        });
    }

    /**
     * motionSurface is null for items that are not motion photos, so there is nothing to resize.
     */
    public final void updateMotionPlayerLayout(Configuration newConfig) {
        if (this.motionSurface == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.motionSurface.getLayoutParams();
        params.width = this.getResources().getDimensionPixelSize(R.dimen.motion_player_view_width);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = this.getResources().getDimensionPixelSize(R.dimen.motion_player_view_height);
        } else {
            params.height = -1;
        }
        this.motionSurface.setLayoutParams(params);
    }

    // Moves the id to the front of the recently viewed list and drops cached files beyond the first ten.
    public static synchronized void saveRecentIds(Context context, String newFileId) {
        String csv = (String)UISetting.FullScreenCachedIdsCsv.getValue(context);
        List<String> ids;
        if (csv == null) {
            ids = new ArrayList(1);
        } else {
            ids = new ArrayList(Arrays.asList(csv.split(",")));
        }

        boolean exists = ids.remove(newFileId);
        if (exists) {
            ids.add(0, newFileId);
        }

        while(ids.size() > 10) {
            String id = ids.remove(10);
            MediaFile mediaFile = FileDatabase.getInstance(context).getMediaFile(id);
            if (mediaFile != null) {
                MediaDownloader.DownloadUtils.deleteTempFile(context, mediaFile);
            }
        }

        if (!exists) {
            ids.add(0, newFileId);
        }

        StringBuilder finalCsv = new StringBuilder();

        for(String sid : ids) {
            finalCsv.append(sid).append(',');
        }

        // ids always holds at least newFileId here, so the builder is never empty when its
        // trailing comma is cut off.
        UISetting.FullScreenCachedIdsCsv.setValue(context, finalCsv.substring(0, finalCsv.length() - 1));
    }

    /**
     * Runs on the load thread. When the file carries a motion offset, it turns the item into a
     * motion photo so that later steps set up the player; a missing file or an unparsable offset
     * is only logged.
     */
    public final void updateMotionOffset(@NonNull String mediaFilePath) {
        if (!this.motionPhotoEnabled || this.mediaFile.isLivePhoto() || !this.mediaFile.isPhoto() || mediaFilePath == null) {
            return;
        }
        try {
            String motionOffset = MediaFileUtils.readMotionPhotoOffset(mediaFilePath);
            if (motionOffset != null) {
                this.mediaFile.setAsMotionPhoto(Long.parseLong(motionOffset));
            }
        } catch (Exception e) {
            this.logger.warn("File does not exist.");
        }
    }

    /**
     * GIFs go through the GIF loader so they animate. Other images keep the currently shown
     * drawable as placeholder, which avoids a blank frame when a better file replaces a preview.
     * cacheFile is drawn as a quick thumbnail first, and the signature uses the file's
     * modification time so Glide's cache does not serve an older version of a rewritten file.
     */
    public final void loadImage(@NonNull String imgPath, @NonNull File cacheFile) {
        if (imgPath == null || imgPath.isEmpty()) {
            return;
        }
        Drawable cachedDrawable;
        com.bumptech.glide.request.RequestOptions options;
        if (imgPath.endsWith(".gif")) {
            this.imageLoader.asGif().load(imgPath).placeholder(R.color.transparent).into(this.imageView);
        } else {
            cachedDrawable = this.imageView.getDrawable();
            options = new com.bumptech.glide.request.RequestOptions();
            if (cachedDrawable != null) {
                options.placeholder(cachedDrawable);
            } else {
                options.placeholder(R.color.transparent);
            }

            this.imageLoader.asDrawable().load(imgPath).thumbnail(this.imageLoader.asDrawable().load(cacheFile))
                    .signature(new com.bumptech.glide.signature.ObjectKey(new File(imgPath).lastModified()))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).apply(options).into(this.imageView);
        }
    }

    /**
     * filePath must be the full photo file, since the clip is read from an offset inside it.
     */
    public final void playMotionVideo(String filePath) {
        if (!this.mediaFile.isMotionPhoto) {
            return;
        }
        try (FileInputStream fis = new FileInputStream(filePath)) {
            if (this.motionPlayer == null) {
                this.initMotionPlayer(Objects.requireNonNull(this.getView()));
            }
            // A visible surface means a clip is already showing, so only the play button is hidden
            // and the player is left as it is.
            if (this.motionSurface.getVisibility() == View.VISIBLE) {
                this.setPlayButtonVisible(false);
            } else {
                this.motionPlayer.reset();
                // The motion clip is stored at the end of the photo file.
                this.motionPlayer.setDataSource(fis.getFD(), this.mediaFile.fileSize - this.mediaFile.microVideoOffset, this.mediaFile.microVideoOffset);
                this.motionPlayer.setLooping(false);
                // After preparation the clip auto plays once when autoPlayMotion is set, clearing
                // the flag so later loads only show the play button.
                this.motionPlayer.setOnPreparedListener(mp -> {
                    if (this.autoPlayMotion) {
                        this.autoPlayMotion = false;
                        this.crossfadeMedia(true);
                    } else {
                        setPlayButtonVisible(true);
                    }
                });
                this.motionPlayer.setOnCompletionListener(mp ->
                        crossfadeMedia(false));
                this.motionPlayer. prepareAsync();
            }
        } catch (IOException | IllegalStateException e) {
            this.logger.error("Exception in Motion Photo Player.");
        }
    }

    /**
     * true fades the photo out over 200 ms and then starts the clip from its first frame; false
     * fades the photo back in and hides the surface afterwards. The surface is made visible before
     * the fade so the clip shows through as the photo fades.
     */
    public final void crossfadeMedia(boolean videoPlaying) {
        if (videoPlaying) {
            try {
                this.motionPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                this.logger.error("Exception in Motion Photo Player.");
            }
            this.motionSurface.setVisibility(View.VISIBLE);
            this.imageView.animate().alpha(0.0F).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SyncItemViewerFragment.this.imageView.setVisibility(View.GONE);
                    try {
                        SyncItemViewerFragment.this.motionPlayer.start();
                    } catch (IllegalStateException e) {
                        SyncItemViewerFragment.this.logger.error("Exception in Motion Photo Player.");
                    }
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The play button and the system UI are hidden as soon as the fade starts, so
                    // neither is drawn over the playing clip.
                    SyncItemViewerFragment.this.setPlayButtonVisible(false);
                    SyncItemViewerFragment.this.hideSystemUi();
                }
            });
        } else {
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.animate().alpha(1.0F).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SyncItemViewerFragment.this.setPlayButtonVisible(true);
                    SyncItemViewerFragment.this.showSystemUi();
                    // The surface is hidden only after the photo is fully opaque again, so no
                    // empty area shows during the fade.
                    SyncItemViewerFragment.this.motionSurface.setVisibility(View.GONE);
                }
            });
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public class FileLoadTask extends AsyncTask<Object, File, String> implements MediaDownloader.DownloadUtils.CancelSignal {
        public final WeakReference<Context> contextRef;
        public boolean foreground;
        public File cachedFile;

        public FileLoadTask(boolean foreground, Context context) {
            // Only a weak reference to the application context is held, so a running task does not
            // keep an activity alive. Each background step checks that it still exists.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.foreground = foreground;
        }

        @Override
        public void onPreExecute() {
            SyncItemViewerFragment.this.setLoadingVisible(true);
            // A foreground task for a page that is neither selected nor refreshing keeps only the
            // loading indicator; the watermark and play button are left as they are.
            if (this.foreground && !selected && !refreshing) {
                return;
            }
            if (SyncItemViewerFragment.this.mediaFile.isVideo() || SyncItemViewerFragment.this.mediaFile.isLivePhoto()) {
                SyncItemViewerFragment.this.setWaterMarkVisible(false);
            }

            if (SyncItemViewerFragment.this.mediaFile.isMotionPhoto) {
                SyncItemViewerFragment.this.setPlayButtonVisible(false);
            }
        }

        @Override
        public String doInBackground(Object... params) {
            Context context = this.contextRef.get();
            if (context == null) {
                return null;
            }
            boolean downloadNeeded = false;
            File resolved;
            // Items that are not on the device, and playable live photos, need a temp copy; other
            // on-device files are read in place and only checked for a motion offset.
            if (!SyncItemViewerFragment.this.mediaFile.isOnDevice() || MediaFileUtils.isPlayableLivePhoto(context, SyncItemViewerFragment.this.mediaFile)) {
                try {
                    cachedFile = MediaDownloader.DownloadUtils.resolveTempFile(context, SyncItemViewerFragment.this.mediaFile, true);
                } catch (Exception e) {
                    SyncItemViewerFragment.this.logger.warn("Error getting file path ");
                    if (SyncItemViewerFragment.this.mediaFile.fileName == null) {
                        return null;
                    }
                }
                // The download runs only in a foreground task, with a network connection, and for
                // photos or for pages that are selected or refreshing. Otherwise only an existing
                // temp copy is used. Setting reloadPending here blocks further loadItem calls
                // while this download runs.
                if (this.foreground && (SyncItemViewerFragment.this.mediaFile.isPhoto() ||
                        selected || refreshing) &&
                        ConnectivityUtils.isConnected(context)) {
                    reloadPending = true;
                    cachedFile = MediaDownloader.DownloadUtils.downloadTo(context, SyncItemViewerFragment.this.mediaFile, this, SyncItemViewerFragment.this.mediaFile.isLivePhoto());
                }

                if (cachedFile != null && cachedFile.exists()) {
                    downloadNeeded = true;
                    String fingerPrint = null;
                    try {
                        fingerPrint = FileFingerprints.compute(cachedFile);
                    } catch (IOException e) {
                        SyncItemViewerFragment.this.logger.error("IOException while generating FileFingerPrint", e);
                    } catch (RuntimeException | Error e) {
                        // A failure while fingerprinting discards the temp copy, except for live
                        // photos, and falls back to the preview file.
                        if (!MediaFileUtils.isPlayableLivePhoto(context, SyncItemViewerFragment.this.mediaFile)) {
                            MediaDownloader.DownloadUtils.deleteTempFile(context, SyncItemViewerFragment.this.mediaFile);
                        }
                        cachedFile = CloudSyncScheduler.getPreviewFile(context, SyncItemViewerFragment.this.mediaFile);
                        SyncItemViewerFragment.this.logger.error("Error while generating FileFingerPrint", e);
                    }
                    // Live photos always show their preview file; other items keep the temp copy
                    // only when its fingerprint equals the recorded one. A mismatch or a missing
                    // fingerprint deletes the copy and shows the preview instead.
                    if (MediaFileUtils.isPlayableLivePhoto(context, SyncItemViewerFragment.this.mediaFile)) {
                        cachedFile = CloudSyncScheduler.getPreviewFile(context, SyncItemViewerFragment.this.mediaFile);
                    } else if (fingerPrint != null && fingerPrint.equals(SyncItemViewerFragment.this.mediaFile.fileFingerPrint)) {
                        // The downloaded copy matches the original, so it is kept.
                        saveRecentIds(context, SyncItemViewerFragment.this.mediaFile.fileId);
                    } else {
                        MediaDownloader.DownloadUtils.deleteTempFile(context, SyncItemViewerFragment.this.mediaFile);
                        cachedFile = CloudSyncScheduler.getPreviewFile(context, SyncItemViewerFragment.this.mediaFile);
                    }

                    updateMotionOffset(cachedFile.getAbsolutePath());
                } else {
                    cachedFile = CloudSyncScheduler.getPreviewFile(context, SyncItemViewerFragment.this.mediaFile);
                }
            } else {
                updateMotionOffset(SyncItemViewerFragment.this.mediaFile.path);
            }

            // The context is read again because the download may have taken long enough for it to
            // be collected.
            context = this.contextRef.get();
            if (context == null) {
                return null;
            }
            // QuickTime videos are always shown through their preview file, whether they are on
            // the device or a copy exists.
            if (SyncItemViewerFragment.this.mediaFile.isQuicktimeVideo() && (SyncItemViewerFragment.this.mediaFile.isOnDevice() ||
                    !SyncItemViewerFragment.this.mediaFile.isOnDevice() && downloadNeeded)) {
                cachedFile = CloudSyncScheduler.getPreviewFile(context, SyncItemViewerFragment.this.mediaFile);
            }

            resolved = cachedFile;
            String resolvedPath;
            // When no chosen file exists, the item's own path is returned, so an on-device file is
            // shown from where it is stored.
            if (resolved != null && resolved.exists()) {
                resolvedPath = cachedFile.getAbsolutePath();
            } else {
                resolvedPath = SyncItemViewerFragment.this.mediaFile.path;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are decoded here, so the file header is read without
            // allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(resolvedPath, options);
            return resolvedPath;
        }

        @Override
        public void onProgressUpdate(File... files) {
            super.onProgressUpdate(files);
            // A published file is shown at once with itself as thumbnail. The loading indicator
            // stays up for videos.
            if (files != null && files.length != 0) {
                if (!SyncItemViewerFragment.this.mediaFile.isVideo()) {
                    SyncItemViewerFragment.this.setLoadingVisible(false);
                }

                SyncItemViewerFragment.this.imageView.setVisibility(View.VISIBLE);
                SyncItemViewerFragment.this.loadImage(files[0].getAbsolutePath(), files[0]);
            }
        }

        @Override
        public void onPostExecute(String path) {
            Context context = this.contextRef.get();
            // Nothing is shown when the context is gone or the view was destroyed while the task
            // ran.
            if (context == null || SyncItemViewerFragment.this.getView() == null) {
                return;
            }

            // A background task that found a file other than the temp copy, while the page is
            // visible and online, starts a foreground task to fetch the full file.
            if (!this.foreground && ConnectivityUtils.isConnected(context) && this.cachedFile != null && SyncItemViewerFragment.this.userVisible &&
                    !this.cachedFile.getAbsolutePath().equals(MediaDownloader.DownloadUtils.resolveTempFile(context, SyncItemViewerFragment.this.mediaFile, true).getAbsolutePath())) {
                loadTask = (new SyncItemViewerFragment.FileLoadTask(true, context)).executeOnExecutor(threadPool);
            }

            SyncItemViewerFragment.this.setLoadingVisible(false);
            SyncItemViewerFragment.this.imageView.setVisibility(View.VISIBLE);
            // A null path comes from doInBackground when the context was lost or the file name was
            // missing, and shows the broken image icon.
            if (path != null) {
                SyncItemViewerFragment.this.loadImage(path, CloudSyncScheduler.getThumbnailFile(context, SyncItemViewerFragment.this.mediaFile));
            } else {
                SyncItemViewerFragment.this.imageView.setImageResource(R.drawable.ic_broken_image);
            }

            if (SyncItemViewerFragment.this.mediaFile.isVideo() || MediaFileUtils.isPlayableLivePhoto(context, SyncItemViewerFragment.this.mediaFile)) {
                View playVideoWaterMark = SyncItemViewerFragment.this.getView().findViewById(com.renratro.android.mediabackup.vault.R.id.sync_item_viewer_play_video_water_mark);
                playVideoWaterMark.setVisibility(View.VISIBLE);
                // A tap may load the video again, so reloadPending is cleared first; the replay
                // after that load does not clear it, so a failed load is not retried in a loop.
                playVideoWaterMark.setOnClickListener(v -> {
                    SyncItemViewerFragment.this.reloadPending = false;
                    this.playVideo();
                });
            } else if (SyncItemViewerFragment.this.mediaFile.isMotionPhoto) {
                SyncItemViewerFragment.this.playMotionVideo(path);
            }

            SyncItemSwipeViewerActivity activity = (SyncItemSwipeViewerActivity)SyncItemViewerFragment.this.getActivity();
            // Only a foreground task for the page the activity currently shows reports back or
            // resumes a pending video play.
            if (this.foreground && activity != null && activity.getCurrentPosition() == SyncItemViewerFragment.this.position) {
                if (selected) {
                    activity.onFragmentAction(SyncItemViewerFragment.this.pendingPosition);
                } else if (refreshing) {
                    refreshing = false;
                    // Clears refreshing before playing, so a second failed lookup in playVideo
                    // starts a new refresh instead of repeating this step.
                    this.playVideo();
                    SyncItemViewerFragment.this.setWaterMarkVisible(true);
                }
            }

        }

        // On-device videos play from their own path; remote items and live photos play from the
        // temp copy. A missing or empty copy starts a reload instead, and playback continues when
        // that load finishes through the refreshing flag.
        public final void playVideo() {
            Context context = this.contextRef.get();
            if (context == null || SyncItemViewerFragment.this.getView() == null) {
                return;
            }

            try {
                AnalyticsTracker2.trackAction(context, MediaFileUtils.isPlayableLivePhoto(context, SyncItemViewerFragment.this.mediaFile) ?
                        UIEventAction.ActionPlayLivePhoto : UIEventAction.ActionPlayVideo, (UIEventScreen)null, (Map)null);
                File videoFile;
                if (SyncItemViewerFragment.this.mediaFile.isOnDevice() && !MediaFileUtils.isPlayableLivePhoto(context, SyncItemViewerFragment.this.mediaFile)) {
                    videoFile = new File(SyncItemViewerFragment.this.mediaFile.path);
                } else {
                    this.cachedFile = MediaDownloader.DownloadUtils.resolveTempFile(context, SyncItemViewerFragment.this.mediaFile, true);
                    if (!this.cachedFile.exists() || this.cachedFile.length() == 0L) {
                        if (!ConnectivityUtils.isConnected(SyncItemViewerFragment.this.getActivity())) {
                            AppUtils.showNoNetworkPopupOnce(context);
                        }
                        // The video is not cached yet; reload it and play once loading finishes.
                        SyncItemViewerFragment.this.refreshing = true;
                        SyncItemViewerFragment.this.loadItem();
                        return;
                    }
                    videoFile = this.cachedFile;
                }

                // The file is shared through the app's FileProvider authority, package name plus
                // ".fileprovider", so the receiving player gets a content URI instead of a file
                // path.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoFile);
                Intent videoIntent = new Intent("android.intent.action.VIEW");
                videoIntent.setDataAndType(contentUri, "video/*");
                videoIntent.addFlags(1);
                videoIntent.putExtra("android.intent.extra.STREAM", contentUri);
                SyncItemViewerFragment.this.startActivity(videoIntent);
            } catch (Exception e) {
                // Any failure, such as a path the provider does not cover or no app to handle the
                // intent, is logged and playback is dropped.
                SyncItemViewerFragment.this.logger.warn("Error playing video file " + e.getMessage());
            }

        }

        @Override
        public boolean isAborted() {
            return SyncItemViewerFragment.this.destroyed;
        }

        @Override
        public boolean shouldDeleteTempFile() {
            return true;
        }
    }
}
