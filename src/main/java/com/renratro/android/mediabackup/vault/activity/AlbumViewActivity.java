/*
 * Shows one album's files in a grid with multi-select and a bottom bar, and keeps the screen in
 * step with album operation results. The album is a static field set through setAlbum before
 * launch. It feeds the title, the grid contents, the syncing indicator and analytics.
 * AbstractMediaFragmentActivity gets its layout, container and multi-select ids, and the hosted
 * AlbumViewFragment, through the overridden getters. onOperationFinished swaps in an updated album
 * and refreshes the screen, or closes it on delete, while finish and onDestroy reset the shared
 * state this screen touches.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.views.AlbumBottomView;
import com.renratro.android.obfuscated.AlbumActions;
import com.renratro.android.obfuscated.AlbumAdapter;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.ExploreSettings;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.MediaFragment;
import com.renratro.android.obfuscated.MediaTypeFlags;
import com.renratro.android.obfuscated.SelectableAdapter;

import java.util.List;
import java.util.Objects;

public class AlbumViewActivity extends AbstractMediaFragmentActivity implements AlbumActions.AlbumOperationCallback {
    public View mSyncingView;
    /**
     * AlbumSelectionActivity and AlbumItemSelectionActivity set this before starting this screen,
     * and the fragment's adapter reads it on each load.
     */
    public static Album album;

    /**
     * This will be the album rendered in this view.
     */
    public static void setAlbum(Album album) {
        AlbumViewActivity.album = album;
    }

    public static Album getAlbum() {
        return AlbumViewActivity.album;
    }

    /**
     * Returns the same static field as getAlbum.
     */
    public static Album getCurrentAlbum() {
        return album;
    }

    @Override
    public int getLayoutRes() {
        return com.renratro.android.mediabackup.vault.cricket.R.layout.activity_album_view;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.activity_album_view_frame;
    }

    @Override
    public int getMultiSelectViewId() {
        return R.id.activity_album_view_multi_select_view;
    }

    /**
     * Supplies the grid fragment that the base activity places in getFragmentContainerId.
     */
    @Override
    public MediaFragment createSelectionController() {
        return AlbumViewFragment.newInstance(this);
    }

    @Override
    public void finish() {
        super.finish();

        // This runs on every finish, whether from a deleted album, an empty grid or a direct call:
        // explore is turned back on and a CloseMultiSelect broadcast goes to receivers in this app
        // process.
        ExploreSettings.getInstance().setEnabled(true);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.CloseMultiSelect"));
    }

    @Override
    public String getTitleText() {
        // Reads the static album, so the toolbar shows the new name after setAlbum and
        // updateToolbar.
        return album.name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The album is checked before super.onCreate, so a missing album fails with this message
        // before any base setup runs.
        if (album == null) {
            throw new IllegalStateException("call AlbumViewActivity.setAlbum first!");
        }

        super.onCreate(savedInstanceState);

        // Not applicable for album view
        multiSelectView.getButtonAdd().setVisibility(View.GONE);
        multiSelectView.getButtonTrash().setVisibility(View.GONE);

        ((AlbumBottomView) findViewById(R.id.activity_album_view_bottom)).setup(this);

        mSyncingView = findViewById(R.id.activity_album_view_syncing);

        // Paired with removeCallback in onDestroy.
        AlbumAdapter.addCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AlbumAdapter.removeCallback(this);

        // Cleared so a later launch without setAlbum fails fast instead of showing a stale album;
        // kept for the screen recreated by a configuration change.
        if (!isChangingConfigurations()) {
            setAlbum(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen is tracked on each start rather than once on create, with upload stats built
        // from the album's current files.
        AnalyticsTracker2.trackScreen(this, UIEventScreen.AlbumDetails, MediaFileTags.buildUploadStats(album.getMediaFiles()));

        // Refreshed on start so the indicator matches the album's state whenever the screen
        // becomes visible again.
        updateSyncingVisibility();
    }

    @Override
    public void onOperationFinished(Album.Operation operation, Album updatedAlbum) {
        // Results for other albums are ignored. Deleting this album closes the screen; any other
        // operation replaces the static album first and then refreshes the toolbar, grid and
        // syncing view, so each of them reads the new album.
        if (album.id == updatedAlbum.id) {
            if (operation == Album.Operation.Delete) {
                finish();
            } else {
                setAlbum(updatedAlbum);
                updateToolbar();
                selectionController.getAdapter().refresh();
                updateSyncingVisibility();
            }
        }
    }

    // Shows the syncing view while the album has files that are not yet available locally
    public final void updateSyncingVisibility() {
        // For example, 10 file ids with 2 marked for local removal leaves 8: with 6 local ids, 8 >
        // 6 shows the view, and with 8 local ids it is hidden.
        mSyncingView.setVisibility((album.fileIds.size() - album.fileRemoveLocalIds.size()) > album.fileLocalIds.size() ? View.VISIBLE : View.GONE);
    }

    /**
     * Grid of the album's photos and videos; media options are off, and selection and its
     * restricted variant follow feature flags read from the activity.
     */
    public static class AlbumViewFragment extends MediaFragment {

        public static AlbumViewFragment newInstance(Activity context) {
            return createWithArguments(context);
        }

        public static AlbumViewFragment createWithArguments(Activity activity) {
            final AlbumViewFragment fragment = new AlbumViewFragment();

            final Bundle args = new Bundle(7);
            args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", FeatureFlags2.isEnabled(activity, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_multi_select));
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", FeatureFlags2.isEnabled(activity, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_multi_select_restricted));

            args.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.AlbumDetails);
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);

            args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_album_view_toolbar);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void showEmptyState() {
            // An album with no files leaves nothing to show, so the activity closes;
            // requireNonNull throws if the fragment is no longer attached.
            Objects.requireNonNull(getActivity()).finish();
        }

        @Override
        public SelectableAdapter createAdapter() {
            // Files come from getAlbum() at load time, so refresh() after setAlbum shows the
            // updated album; canInjectItems is false.
            return new SelectableAdapter(getActivity(), recyclerView, mediaTypes) {
                @NonNull
                @Override
                public List<MediaFile> loadMediaFiles(@NonNull Context context) {
                    return getAlbum().getMediaFiles();
                }

                @Override
                public boolean canInjectItems() {
                    return false;
                }
            };
        }

    }

}
