/*
 * Nests the gallery's offer fragments under a class that is never instantiated. BaseOfferFragment
 * inflates the offer preview, finds its header, title, cover and badge views, and once the view
 * exists asks the subclass to check the offer when the device is online; the subclass decides
 * whether the feature is on, runs the check and reports through OfferListener. A single-thread
 * executor lives as long as the fragment and is shut down in onDestroy.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The offers shown in the gallery's offer list, such as a photo book made from the user's photos.
 */
public final class Offers
{
    /**
     * One offer in the list: a header, a cover image with a title and a badge for an offer not
     * seen yet. The offer is checked with the server once the view is made; the listener hears
     * whether it is still there to show.
     */
    public abstract static class BaseOfferFragment extends Fragment
    {
        /**
         * Told whether the offer is ready to show once it has been checked.
         */
        public interface OfferListener
        {
            /**
             * The fragment is passed along, so one listener can serve several offers.
             */
            void onOfferLoaded(@NonNull BaseOfferFragment fragment, boolean ready);
        }

        /**
         * getClass() is the concrete subclass, so log lines carry the offer's own class.
         */
        public final Logger logger = LoggerFactory.getLogger(getClass());

        /**
         * One thread per offer, so its checks and its selection run in the order they were made.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * These stay null when the feature is off, since onCreateView then inflates nothing.
         */
        public TextView headerView;
        public TextView titleView;
        public ImageView coverImage;
        public View newBadge;

        /**
         * Set when the user left for the offer, so it is checked again when they come back.
         */
        public boolean refreshOnStart;

        /**
         * Null when nobody listens, so code that reports must check it first.
         */
        @Nullable
        public OfferListener listener;

        public abstract boolean isFeatureEnabled(Context context);

        /**
         * Checks the offer with the server in the background and tells the listener.
         */
        public abstract void loadPhotobook(Context context);

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            // A null view leaves the fragment without UI, and Fragment then skips onViewCreated,
            // so no check runs either.
            if (!isFeatureEnabled(inflater.getContext()))
            {
                return null;
            }
            // The layout comes from the cricket module's R class while the view ids come from the
            // vault R.
            View view = inflater.inflate(com.renratro.android.mediabackup.vault.cricket.R.layout.view_gallery_offer_preview, container, false);
            headerView = view.findViewById(R.id.view_gallery_offer_preview_header);
            titleView = view.findViewById(R.id.view_gallery_offer_preview_title);
            coverImage = view.findViewById(R.id.view_gallery_offer_preview_cover);
            newBadge = view.findViewById(R.id.view_gallery_offer_preview_new_badge);
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            // Offline, loadPhotobook is not called, so the listener hears nothing and the view
            // keeps its inflated state.
            if (ConnectivityUtils.isConnected(view.getContext()))
            {
                loadPhotobook(view.getContext());
            }
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // shutdown lets queued tasks finish but takes no new ones; submitting after it throws
            // RejectedExecutionException.
            executor.shutdown();
        }
    }

    private Offers()
    {
    }
}
