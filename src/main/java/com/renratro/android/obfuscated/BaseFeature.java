/*
 * Defines a gallery feature that loads its offers in the background and reports the result through
 * a listener, together with a card fragment that promotes it. The card does not ask the feature
 * object itself. Instead, it calls its own isFeatureEnabled when its view is made, and it inflates
 * and binds its four views only when that returns true. On resume the card calls refresh only when
 * a view exists, so a card made while its feature was off never gets a refresh call.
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

/**
 * A feature that offers the user something on the gallery, such as a photo book, when its flag
 * is on: it loads its offers in the background and tells its listener whether there are any to
 * show.
 */
public abstract class BaseFeature
{
    /**
     * Told once a load of the feature's offers is over.
     */
    public interface FeatureListener
    {
        void onLoaded(@NonNull BaseFeature feature, boolean hasOffers);
    }

    /**
     * getClass() is the runtime class, so each subclass logs under its own name.
     */
    public final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Public and nullable, so a result can only be told after checking that a listener has been
     * set.
     */
    @Nullable
    public FeatureListener listener;

    /**
     * Whether the feature is turned on for this build.
     */
    public abstract boolean isEnabled(Context context);

    /**
     * Loads the feature's offers in the background; the listener hears how it went.
     */
    public abstract void loadOffers(Context context);

    /**
     * A card on the gallery that promotes a feature: a message with an image, a badge and an
     * action. The card shows nothing while its feature is turned off. Subclasses fill the views
     * once the base has made them.
     */
    public abstract static class OfferCard extends Fragment
    {
        /**
         * These four stay null while the feature is off, because onCreateView returns before
         * looking them up.
         */
        public TextView messageText;
        public ImageView cardImage;
        public View cardBadge;
        public TextView actionButton;

        public abstract boolean isFeatureEnabled(Context context);

        /**
         * Brings the card up to date, for example when the gallery is shown again.
         */
        public abstract void refresh(Context context);

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            if (!isFeatureEnabled(inflater.getContext()))
            {
                // A fragment without a view takes no space in the gallery, and getView() then
                // returns null, which onResume checks before refreshing.
                return null;
            }
            View view = inflater.inflate(com.renratro.android.mediabackup.vault.cricket.R.layout.view_gallery_offer_card, container, false);
            messageText = view.findViewById(R.id.view_gallery_offer_card_message);
            cardImage = view.findViewById(R.id.view_gallery_offer_card_image);
            cardBadge = view.findViewById(R.id.view_gallery_offer_card_badge);
            actionButton = view.findViewById(R.id.view_gallery_offer_card_action);
            return view;
        }

        @Override
        public void onResume()
        {
            super.onResume();
            if (getView() != null)
            {
                refresh(requireContext());
            }
        }
    }
}
