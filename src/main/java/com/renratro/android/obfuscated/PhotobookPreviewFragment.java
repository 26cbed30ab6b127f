package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.PhotoBookOffer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/** Shows a photobook in the offer list */
public class PhotobookPreviewFragment extends Offers.BaseOfferFragment {

    public PhotoBookOffer photoBookOffer;
    public MediaFile mediaFile;

    @Nullable
    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Callers must set photoBookOffer, and its status, through setPhotoBookOffer before the
        // view is created. The status is read unguarded for the impression map, so a null status
        // throws here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        // set static resources
        headerView.setText(R.string.photobook_title);

        // load the cover photo
        if (photoBookOffer.coverFileId != null) {
            // The cover is only looked up when the offer names one. Otherwise mediaFile keeps any
            // earlier value, and the image is left alone.
            mediaFile =
                    FileDatabase.getInstance(view.getContext())
                            .getMediaFile(photoBookOffer.coverFileId);
        }

        // update the views with dynamic content
        updateViews();

        // track impression now
        final HashMap<String, String> map = new HashMap<>(1);
        // The map is built once and reused by the click handler, so the click event reports the
        // status the offer had when the view was created.
        map.put("state", photoBookOffer.status.toString());
        AnalyticsTracker2.trackEvent(view.getContext(),
                "PhotobookPreview",
                UIEventScreen.Gallery,
                map,
                true);

        // set up on click
        view.setOnClickListener(v -> {
            // clear the is new states
            if (photoBookOffer.isNew) {
                // Clearing isNew has to happen both on this instance and in the stored cache.
                // Without the cache write, the badge would return the next time the cached offers
                // are loaded.
                photoBookOffer.isNew = false;
                List<PhotoBookOffer> caches = PhotobookOfferLoader.loadCachedOffers();
                if (caches != null) {
                    // Inside this loop, photoBookOffer is the cached copy and this.photoBookOffer
                    // is the field. Entries are matched by photoCollectionId, and only the first
                    // match is changed.
                    for (PhotoBookOffer photoBookOffer : caches) {
                        if (photoBookOffer.photoCollectionId != null
                                && photoBookOffer.photoCollectionId.equals(this.photoBookOffer.photoCollectionId)) {
                            photoBookOffer.isNew = false;
                            break;
                        }
                    }
                    // The cache is written back even when no entry matched.
                    PhotobookOfferLoader.saveCachedOffers(caches);
                }
            }
            newBadge.setVisibility(View.GONE);

            // track
            AnalyticsTracker2.trackEvent(view.getContext(),
                    "PhotobookPreview",
                    UIEventScreen.Gallery,
                    map,
                    false);

            // select
            refreshOnStart = true;
            // refreshOnStart is set before the task runs, so onStart reloads the offer when this
            // fragment starts again.
            new PhotobookSelectTask(this).executeOnExecutor(executor);
        });

        return view;
    }

    /**
     * The cover is looked for in three places, in this order: the media path, then the temp file,
     * then the thumbnail.
     */
    public final void updateViews() {
        // load the cover photo
        if (mediaFile != null) {
            File coverFile = new File(mediaFile.path);
            if (!coverFile.exists()) {
                coverFile = MediaDownloader.DownloadUtils.getTempFile(getActivity(), mediaFile);
            }
            if (!coverFile.exists()) {
                // This throws if the fragment is no longer attached to an activity.
                coverFile = CloudSyncScheduler.getThumbnailFile(Objects.requireNonNull(getActivity()), mediaFile);
            }
            // When no cover is found, the image is left blank and the title and badge are still
            // updated below.
            if (!coverFile.exists()) {
                // cover file is not available yet, leave image blank
            } else {
                com.bumptech.glide.Glide.with(this).load(coverFile.getAbsolutePath()).apply(new com.bumptech.glide.request.RequestOptions()
                        .override(coverImage.getWidth(), coverImage.getHeight())).centerCrop().into(coverImage);
            }
        }

        // update other content
        titleView.setText(photoBookOffer.title);
        this.newBadge.setVisibility(photoBookOffer.isNew ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadPhotobook(Context context) {
        new RefreshPhotobookTask(context).executeOnExecutor(executor);
    }

    @Override
    public boolean isFeatureEnabled(Context context) {
        return FeatureFlags2.isEnabled(context,
                com.renratro.android.mediabackup.vault.cricket.R.bool.feature_photo_book);
    }

    public void setPhotoBookOffer(@NonNull PhotoBookOffer photoBookOffer) {
        this.photoBookOffer = photoBookOffer;
    }

    @SuppressLint("StaticFieldLeak")
    public class RefreshPhotobookTask extends AsyncTask<Void, Void, PhotoBookOffer> {

        public final WeakReference<Context> contextRef;
        public boolean failed;

        public RefreshPhotobookTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public PhotoBookOffer doInBackground(Void... params) {
            // refresh the photobook
            PhotoBookOffer refreshed = null;
            Context context = contextRef.get();
            try {
                List<PhotoBookOffer> response = new AlbumApi(context).getPhotobook();

                // return this photo book, no changes required
                if (response.isEmpty()) {
                    // An empty server list keeps the current offer unchanged.
                    return photoBookOffer;
                }

                // find the matching photobook, return null if it is gone
                refreshed = null;
                for (PhotoBookOffer photo : response) {
                    if (photo.photoCollectionId != null &&
                            photo.photoCollectionId.equals(photoBookOffer.photoCollectionId)) {
                        refreshed = photo;
                        break;
                    }
                }
                if (refreshed == null) {
                    // No matching collection id, or an expired offer, yields null.
                    return null;
                }

                // expired photobooks are no longer shown
                if (refreshed.status == PhotoBookOffer.Status.EXPIRED) {
                    return null;
                }
                // whether the user has seen it is known here, not on the server
                refreshed.isNew = photoBookOffer.isNew;

                // update the cover file
                if (refreshed.coverFileId != null) {
                    mediaFile = FileDatabase.getInstance(context).getMediaFile(refreshed.coverFileId);
                }
            } catch (Exception e) {
                // On failure, the result is whatever was found before the exception: null, or the
                // matched offer if the cover lookup threw.
                logger.error("Failed to refresh photobook: " + photoBookOffer, e);
                failed = true;
            }
            return refreshed;
        }

        @Override
        public void onPostExecute(PhotoBookOffer refreshed) {
            super.onPostExecute(refreshed);

            // update the photo, cover and views if this photobook has not expired
            if (refreshed != null) {
                // A null result leaves the field holding the previous offer.
                photoBookOffer = refreshed;
                if (getView() != null) {
                    updateViews();
                }
            }
            if (refreshed != null && refreshed.status == PhotoBookOffer.Status.ORDERED) {
                OrderAnalytics.track(getActivity(), UIEventScreen.Photobook);
            }

            // update the offer as ready or expired
            if (listener != null) {
                // The ready flag is taken from the result, so a null result (the offer expired or
                // gone) reports the offer as expired. A failed refresh reports the offer as it was.
                PhotoBookOffer offer = failed ? PhotobookPreviewFragment.this.photoBookOffer : refreshed;
                listener.onOfferLoaded(PhotobookPreviewFragment.this,
                        offer != null &&
                                offer.status !=
                                        PhotoBookOffer.Status.EXPIRED);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (refreshOnStart) {
            // The flag is cleared first, so each click causes at most one refresh. No refresh is
            // started while offline.
            refreshOnStart = false;
            Context context = getContext();
            if (ConnectivityUtils.isConnected(context)) {
                loadPhotobook(context);
            }
        }
    }
}
