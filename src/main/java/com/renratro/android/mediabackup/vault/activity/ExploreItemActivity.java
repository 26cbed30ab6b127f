/*
 * Shows the media files of one explore category in a selectable list. The caller must store the
 * category through setExploreItem before the screen starts, and onCreate throws if it has not. The
 * activity, its fragment, the adapter and the favorites receiver all read that one static item:
 * the adapter loads its media list from it, and the receiver uses its tag name. When the last item
 * is gone, the fragment closes the screen after one second. The static item is cleared on destroy
 * unless the activity is being recreated for a configuration change.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.ExploreSettings;
import com.renratro.android.obfuscated.MediaFragment;
import com.renratro.android.obfuscated.MediaTypeFlags;
import com.renratro.android.obfuscated.SelectableAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ExploreItemActivity extends AbstractMediaFragmentActivity {

    /**
     * Comes from the ScreenTitle extra, or from the item's displayName when that extra is absent;
     * it is assigned before super.onCreate so it is already set if the base class asks for the
     * title while it is created.
     */
    public String screenTitle;
    /**
     * Static state that every instance and the nested fragment and adapter share; a second launch
     * replaces it for any screen still open.
     */
    public static ExploreItem exploreItem;

    public static void setExploreItem(ExploreItem exploreItem) {
        ExploreItemActivity.exploreItem = exploreItem;
    }

    public static ExploreItem getExploreItem() {
        return exploreItem;
    }

    @Override
    public MediaFragment createSelectionController() {
        // The fragment gets its fixed argument bundle from createWithArguments.
        return ExploreItemFragment.newInstance();
    }

    @Override
    public String getTitleText() {
        return screenTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Precondition: the item must be set before the activity is created.
        if (exploreItem == null) {
            throw new IllegalStateException("call ExploreItemActivity.setExploreItem first!");
        }
        screenTitle = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle");
        if (screenTitle == null) {
            screenTitle = exploreItem.displayName;
        }

        super.onCreate(savedInstanceState);

        // Holds three entries: exploreType, source and advancedProperties.
        HashMap<String, String> properties = new HashMap<>(2);
        properties.put("exploreType", exploreItem.tagName);
        String source = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        // A launch without a Source extra is reported with the source Explore.
        properties.put("source", source == null ? "Explore" : source);

        // For the tag name Beach, advancedProperties becomes the string
        // {"exploreCategory":["Beach"]}.
        JsonObject categories = new JsonObject();
        JsonArray exploreCategories = new JsonArray();
        exploreCategories.add(exploreItem.tagName);
        categories.add("exploreCategory", exploreCategories);
        properties.put("advancedProperties", categories.toString());

        AnalyticsTracker2.trackScreen(this, UIEventScreen.ExploreType, properties);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static item here means any later read through getExploreItem, including a
        // pending delayed callback, sees null; the screen recreated by a configuration change
        // keeps it.
        if (!isChangingConfigurations()) {
            setExploreItem(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is checked on every start, not just the first, so the screen also closes when it is
        // returned to while the setting is enabled.
        if (ExploreSettings.getInstance().getEnabled()) {
            finish();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_explore_item;
    }

    @Override
    public int getFragmentContainerId() {
        // The container and multi-select view ids come from the vault R class, while the layout
        // comes from the cricket R class.
        return com.renratro.android.mediabackup.vault.R.id.activity_explore_item_frame;
    }

    @Override
    public int getMultiSelectViewId() {
        return com.renratro.android.mediabackup.vault.R.id.activity_explore_item_multi_select_view;
    }

    public static class ExploreItemFragment extends MediaFragment {
        public static ExploreItemFragment newInstance() {
            return createWithArguments();
        }

        public static ExploreItemFragment createWithArguments() {
            ExploreItemFragment f = new ExploreItemFragment();
            // Sized for the seven arguments put below.
            Bundle bundle = new Bundle(7);
            bundle.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true);
            bundle.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.ExploreCategory);
            // The list comes from the static explore item through the adapter; fetching changes
            // from the server is turned off here.
            bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
            bundle.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId",
                    com.renratro.android.mediabackup.vault.R.id.activity_explore_item_toolbar);

            f.setArguments(bundle);
            return f;
        }

        @Override
        public void onItemCountChanged(int count) {
            // At zero the base handling is skipped; the main-thread callback runs 1000 ms later.
            if (count == 0) {
                // Nothing left to show: close the screen after a short delay.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Dismisses the delete message before the screen closes.
                    DeleteMediaTask.dismissMessage();
                    // The fragment may be detached by the time the delay ends, in which case
                    // getActivity returns null and nothing is finished.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }, 1000);
            } else {
                super.onItemCountChanged(count);
            }
        }

        @Override
        public SelectableAdapter createAdapter() {
            // recyclerView and mediaTypes are inherited from MediaFragment; the fragment argument
            // is not kept by the adapter's constructor.
            return new ExploreItemActivity.ExploreItemMediaAdapter(this, getActivity(), recyclerView, mediaTypes);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Runs after the base view is built; it throws a NullPointerException if the item has
            // no media list, or if the static item has already been cleared.
            Objects.requireNonNull(getExploreItem().getMediaFiles(), "mExploreItem.fileIds shouldn't be null");
            return view;
        }
    }

    public static class ExploreItemMediaAdapter extends SelectableAdapter {

        /**
         * Set in registerReceivers and passed to unregisterReceivers so the same instance is
         * removed.
         */
        public BroadcastReceiver receiver;

        public ExploreItemMediaAdapter(
                ExploreItemFragment fragment, Activity activity, RecyclerView recyclerView, List mediaTypes) {
            super(activity, recyclerView, mediaTypes);
        }

        @NonNull
        @Override
        public List<MediaFile> loadMediaFiles(@NonNull Context context) {
            // Returns the item's own list object, so the adapter shows exactly what the static
            // item holds at load time.
            return getExploreItem().getMediaFiles();
        }

        @Override
        public void registerReceivers() {
            super.registerReceivers();
            receiver = new FavoriteTagReceiver(this);
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    receiver,
                    new IntentFilter("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged"));
        }

        @Override
        public void unregisterReceivers() {
            super.unregisterReceivers();
            // Unregisters the receiver created in registerReceivers; this relies on that
            // call having run first so the field is set.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }

        @Override
        public boolean isMultiSelectAllowed() {
            // Agrees with the RestrictMultiSelect argument that the fragment sets.
            return false;
        }

        /**
         * Receives favorite-tag broadcasts through LocalBroadcastManager, so only broadcasts sent
         * inside this app process reach it.
         */
        public class FavoriteTagReceiver extends BroadcastReceiver {
            private final ExploreItemMediaAdapter adapter;

            public FavoriteTagReceiver(ExploreItemMediaAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without the IsAddedToFavoriteTag extra are ignored, so the false default
                // read below never stands in for a missing value.
                if ("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged".equals(intent.getAction())
                        && intent.hasExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag")) {

                    boolean isFavorite = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", false);
                    // The changed file arrives as a Parcelable under the sync item key.
                    MediaFile mediaFile = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");

                    // Wrapped in a one-element list because removeMedia takes a list.
                    List<MediaFile> mediaFiles = new ArrayList<>(1);
                    mediaFiles.add(mediaFile);

                    // An item removed from favorites disappears from the favorites category.
                    if (!isFavorite && getExploreItem().tagName != null &&
                            getExploreItem().tagName.equals(context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_favorites))) {
                        // The tag is compared with the localized favorites string resource.
                        // Additions to favorites and changes seen in other categories leave the
                        // list unchanged.
                        adapter.removeMedia(mediaFiles);
                    }
                }
            }
        }
    }

}
