/*
 * A gallery fragment built on MediaFragment that reloads on a local broadcast, can show a sync
 * error message, and fills a row of offer cards above the grid. newInstance packs the screen's
 * arguments. onCreateView registers the refresh receiver that onDestroyView unregisters, so each
 * view has exactly one. The offers come from three sources. A feature card and photobook previews
 * are child fragments handled through addOffer and removeOffer. Throwback and free-print cards are
 * loaded off the main thread by OfferCardsTask, then inflated straight into the offers layout if
 * the fragment still has a view.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.PhotoSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;
import com.renratro.android.mediabackup.vault.model.OfferRangeUnit;
import com.renratro.android.mediabackup.vault.model.PhotoBookOffer;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.model.ThrowbackOffer;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Gallery tab of the main screen: every photo and video of the account, newest first. Besides
 * what MediaFragment does, it reloads when other code asks for it through refreshMedia, shows a
 * message when a backup failed, and shows the account's offers above the grid.
 */
public class MediaGalleryFragment extends MediaFragment {

    public static final String ACTION_REFRESH_MEDIA = "com.renratro.android.mediabackup.vault.fragment.action.RefreshMedia";

    public BroadcastReceiver refreshReceiver;

    /**
     * fetchChangesFromServer asks the server for the account's file changes when the grid opens,
     * as the main screen does right after sign-in.
     */
    public static MediaGalleryFragment newInstance(@NonNull Activity activity, boolean fetchChangesFromServer) {
        MediaGalleryFragment fragment = new MediaGalleryFragment();
        // Sized for the six arguments put below.
        Bundle args = new Bundle(6);
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection",
                FeatureFlags2.isEnabled(activity, R.bool.feature_multi_select));
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect",
                FeatureFlags2.isEnabled(activity, R.bool.feature_multi_select_restricted));
        args.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.Gallery);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", fetchChangesFromServer);
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_main_app_bar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the gallery shown on the main screen, if any, to load its media again. Nothing happens
     * when no gallery is open; it loads fresh media when it opens anyway.
     */
    public static void refreshMedia(@NonNull Context context) {
        // The broadcast stays inside this app's process; with no receiver registered it is simply
        // dropped.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_MEDIA));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new receiver is made for every view and dropped in onDestroyView, so a fragment kept
        // without a view receives no refreshes.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's content is not read, so any ACTION_REFRESH_MEDIA broadcast triggers
                // a full reload of the grid.
                resetAdapter();
            }
        };
        LocalBroadcastManager.getInstance(inflater.getContext())
                .registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_MEDIA));
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offers are loaded again with the view, so those kept from before a restart go.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFeature.OfferCard || child instanceof Offers.BaseOfferFragment) {
                // The child manager restores these cards by itself after a restart; commitNow
                // drops them at once, before any view exists.
                getChildFragmentManager().beginTransaction().remove(child).commitNow();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The offers of an earlier view of this fragment go before they are loaded again.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFeature.OfferCard || child instanceof Offers.BaseOfferFragment) {
                // Removed synchronously so that showOffers below starts from an empty offers row;
                // a posted commit could land after the new cards were added and remove nothing or
                // the wrong copy.
                getChildFragmentManager().beginTransaction().remove(child).commitNow();
            }
        }
        showOffers(view.getContext());
    }

    @Override
    public void onDestroyView() {
        // Nulling the field means a later onDestroyView finds nothing to unregister, and the next
        // onCreateView makes a fresh receiver.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Tells the user the last backup stopped on an error. The message stays until the next load
     * puts the grid back.
     */
    public void showSyncError() {
        View view = getView();
        // Without a view, before onCreateView or after onDestroyView, there is nothing to show the
        // message on, so the call does nothing.
        if (view == null) {
            return;
        }
        TextView messageText = view.findViewById(R.id.media_fragment_message_text);
        messageText.setText(R.string.sync_error_message);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * The offers above the grid, each while its feature is on: the family-share card until it is
     * dismissed, the account's photobooks, its throwbacks and its free photo print. Each card
     * leaves when its listener says the offer is gone.
     */
    public final void showOffers(@NonNull Context context) {
        FeatureCardFragment card = new FeatureCardFragment();
        // The dismissed flag is a stored UISetting, so a dismissed card stays away on every later
        // load; the cast expects that setting to hold a Boolean.
        if (card.isFeatureEnabled(context) && !(Boolean) UISetting.PA4CardDismissed.getValue(context)) {
            card.setDismissListener(() -> removeOffer(card));
            addOffer(card);
        }
        PhotobookOfferLoader photobooks = new PhotobookOfferLoader();
        if (photobooks.isEnabled(context)) {
            // Captured by the listener, this list holds the cards the listener added last, so each
            // callback can take them down before adding new ones.
            List<PhotobookPreviewFragment> previews = new ArrayList<>();
            // Every callback replaces all preview cards, and with hasOffers false it only clears
            // them. Example: a call with two offers and then one with a single offer leaves one
            // card.
            photobooks.listener = (feature, hasOffers) -> {
                for (PhotobookPreviewFragment preview : previews) {
                    removeOffer(preview);
                }
                previews.clear();
                if (hasOffers) {
                    for (PhotoBookOffer offer : photobooks.getOffers()) {
                        PhotobookPreviewFragment preview = new PhotobookPreviewFragment();
                        preview.setPhotoBookOffer(offer);
                        // A preview that reports it is not ready removes itself; a ready one
                        // stays.
                        preview.listener = (fragment, ready) -> {
                            if (!ready) {
                                removeOffer(fragment);
                            }
                        };
                        previews.add(preview);
                        addOffer(preview);
                    }
                }
            };
            photobooks.loadOffers(context);
        }
        // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind other
        // AsyncTasks on the serial default.
        new OfferCardsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void addOffer(@NonNull Fragment offer) {
        // Callbacks can arrive after the fragment has left; isAdded keeps them off the child
        // manager then. commitAllowingStateLoss lets an add that comes after the state was saved
        // go through instead of throwing.
        if (isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.media_fragment_offers, offer).commitAllowingStateLoss();
        }
    }

    public final void removeOffer(@NonNull Fragment offer) {
        // Both checks make removing twice, or removing a card never added, do nothing.
        if (isAdded() && offer.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(offer).commitAllowingStateLoss();
        }
    }

    /**
     * The throwbacks kept on the device, once today's are made, with the server's first when its
     * throwbacks are on, and the account's free photo print while it is valid. A throwback's card
     * opens it on its screen, the print's card the photo picker for it.
     */
    @SuppressLint("StaticFieldLeak")
    public static class OfferCardsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so a slow background load does not keep a closed fragment alive;
         * onPostExecute checks it is still there.
         */
        public final WeakReference<MediaGalleryFragment> fragmentRef;
        /**
         * The application context is taken in the constructor, on the main thread while the
         * fragment is attached, so the task holds no activity and needs no fragment later.
         */
        public final Context context;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the main thread.
         */
        public final List<ThrowbackItem> throwbacks = new ArrayList<>();
        public FreePhotoPrint freePhotoPrint;

        public OfferCardsTask(@NonNull MediaGalleryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            context = fragment.requireContext().getApplicationContext();
        }

        @Override
        public Void doInBackground(Void... voids) {
            AlbumApi api = new AlbumApi(context);
            // With no tweak set, throwbacks default to on and server throwbacks to off.
            if (FeatureFlags.getBooleanTweak(FeatureFlags.ENABLE_THROWBACK_KEY, true)) {
                ThrowbackRepository repository = ThrowbackRepository.getInstance();
                // Device throwbacks are saved first, so the repository reads below include them.
                saveDeviceThrowbacks(repository);
                if (FeatureFlags.getBooleanTweak(FeatureFlags.ENABLE_SERVER_THROWBACK_KEY, false)) {
                    try {
                        for (ThrowbackOffer offer : api.getThrowbacks()) {
                            for (ThrowbackItem item : offer.value) {
                                // Each server item takes the offer's collection and its expiry
                                // from the offer's validUntil before it is saved.
                                item.origin = ThrowbackItem.Origin.Server;
                                item.photoCollectionId = offer.photoCollectionId;
                                item.photoCollectionCode = offer.photoCollectionCode;
                                item.expirationDate = offer.validUntil;
                                repository.saveThrowback(item);
                            }
                        }
                    } catch (IOException e) {
                        // A failed server call only loses the server's new items; those already in
                        // the repository are still shown below.
                        LoggerFactory.getLogger(MediaGalleryFragment.class).error("Unable to load throwbacks", e);
                    }
                }
                List<ThrowbackItem> kept = repository.getServerThrowbacks();
                kept.addAll(repository.getDeviceThrowbacks());
                for (ThrowbackItem item : kept) {
                    item.mediaFiles = repository.getMediaFiles(item.fileIds);
                    // A throwback none of whose files the repository can find gets no card, though
                    // it stays stored.
                    if (!item.mediaFiles.isEmpty()) {
                        throwbacks.add(item);
                    }
                }
            }
            try {
                // Any I/O failure leaves freePhotoPrint null, which onPostExecute treats as no
                // offer.
                freePhotoPrint = api.getFreePhotoPrint();
            } catch (IOException e) {
                LoggerFactory.getLogger(MediaGalleryFragment.class).debug("No free photo print: " + e);
            }
            return null;
        }

        /**
         * The device's own throwbacks: the photos of the File table taken on today's month and day
         * in an earlier year, one throwback a year. One already kept stays as it is, since files
         * taken out of a throwback leave it for good.
         */
        public final void saveDeviceThrowbacks(@NonNull ThrowbackRepository repository) {
            Calendar today = Calendar.getInstance();
            // Keyed by years back, so the TreeMap saves the throwbacks in ascending order, one
            // year back first.
            Map<Integer, ThrowbackItem> years = new TreeMap<>();
            for (MediaFile photo : new LocalFileLookup(context).getFiles(MediaType.Photo)) {
                Calendar taken = Calendar.getInstance();
                // Converted in the device's default time zone, the same one today uses, so month
                // and day compare as the user sees them.
                taken.setTimeInMillis(photo.fileCreationDate);
                int yearsBack = today.get(Calendar.YEAR) - taken.get(Calendar.YEAR);
                // Example: a photo taken three years ago on today's month and day gives yearsBack
                // 3 and joins that year's throwback. A photo from this year (0) or a later year
                // (negative) is skipped, as is any other day.
                if (yearsBack <= 0 || taken.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                        || taken.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                ThrowbackItem item = years.get(yearsBack);
                if (item == null) {
                    item = new ThrowbackItem();
                    // Locale.ENGLISH keeps the digits ASCII whatever the device language.
                    item.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(taken.getTime());
                    item.rangeValue = yearsBack;
                    item.rangeUnit = OfferRangeUnit.Y;
                    item.origin = ThrowbackItem.Origin.Device;
                    item.fileIds = new ArrayList<>();
                    years.put(yearsBack, item);
                }
                item.fileIds.add(String.valueOf(photo.id));
            }
            for (ThrowbackItem item : years.values()) {
                // Looked up by getId, so a throwback saved on an earlier run, with files taken out
                // since, is not overwritten by today's full list.
                if (repository.queryThrowbacks("Id = ?", new String[]{item.getId()}, null).isEmpty()) {
                    repository.saveThrowback(item);
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            MediaGalleryFragment fragment = fragmentRef.get();
            // The fragment may have been destroyed, or its view torn down, while the task ran; the
            // results are then dropped.
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            LinearLayout offers = fragment.getView().findViewById(R.id.media_fragment_offers);
            LayoutInflater inflater = LayoutInflater.from(offers.getContext());
            for (ThrowbackItem item : throwbacks) {
                // Inflated against offers with attachToRoot false so the card gets the row's
                // layout params, then added by hand below.
                View card = inflater.inflate(R.layout.view_gallery_offer_preview, offers, false);
                ((TextView) card.findViewById(R.id.view_gallery_offer_preview_header)).setText(item.getTitle(context));
                card.findViewById(R.id.view_gallery_offer_preview_title).setVisibility(View.GONE);
                card.findViewById(R.id.view_gallery_offer_preview_new_badge).setVisibility(item.isNew ? View.VISIBLE : View.GONE);
                card.setOnClickListener(v -> {
                    // The item is handed over through a static setter, not the intent, and must be
                    // set before the activity starts.
                    ThrowbackActivity.setThrowbackItem(item);
                    v.getContext().startActivity(new Intent(v.getContext(), ThrowbackActivity.class));
                });
                offers.addView(card);
            }
            // isValid decides whether the card shows; an absent or invalid print shows nothing.
            if (freePhotoPrint != null && freePhotoPrint.isValid()) {
                View card = inflater.inflate(R.layout.view_gallery_offer_card, offers, false);
                ((TextView) card.findViewById(R.id.view_gallery_offer_card_message)).setText(freePhotoPrint.cardMessage);
                card.findViewById(R.id.view_gallery_offer_card_badge).setVisibility(freePhotoPrint.isNew ? View.VISIBLE : View.GONE);
                card.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), PhotoSelectionActivity.class)
                        .putExtra("com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint", freePhotoPrint)));
                offers.addView(card);
            }
        }
    }
}
