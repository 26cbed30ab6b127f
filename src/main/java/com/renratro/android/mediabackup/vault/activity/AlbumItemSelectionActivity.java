/*
 * Lets the user pick media files to add to an existing album, remove from it, or use for a new
 * album, then runs that operation. The caller stores the target album and the mode in static
 * fields through setSelection, and passes the title, screen, view and action in the launch intent.
 * onCreate checks these, sets up the toolbar and the confirm button, and hosts a nested
 * MediaFragment whose adapter depends on the mode. Selection changes come back through
 * onItemsUpdated, which relabels the button, and confirmSelection hands the chosen files to
 * AlbumActions. onOperationFinished then closes the screen, first opening the album view when a
 * new album was created.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumActions;
import com.renratro.android.obfuscated.AlbumAdapter;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.MediaFragment;
import com.renratro.android.obfuscated.MediaTypeFlags;
import com.renratro.android.obfuscated.MultiSelectListener;
import com.renratro.android.obfuscated.SelectableAdapter;

import java.util.List;
import java.util.Objects;

/**
 * This class is used to support add/remove of album items. sMode is set based on the desired operation
 */
public class AlbumItemSelectionActivity extends AppCompatActivity implements MultiSelectListener, AlbumActions.AlbumOperationCallback {
    /**
     * Add and Remove edit an existing album; a null mode, either never set or passed as null to
     * setSelection, takes the create-new-album path in confirmSelection and onOperationFinished.
     */
    public enum SelectionMode {
        Add, Remove
    }

    /**
     * These are static so the nested fragment, its adapters and the header and grid items can read
     * them without a reference to this activity; nothing here clears them, so each launch must
     * call setSelection first or it sees the values from the previous launch.
     */
    public static SelectionMode sMode;
    public static Album sAlbum;
    public AlbumActions mAlbumPresenter;
    public String mAlbumTitle;
    public AlbumItemSelectionFragment mFragment;
    public Button mButton;
    public UIEventScreen mScreen;
    public UIView mView;
    public UIEventAction mAction;

    // Sets the album and the mode used by this activity
    public static void setSelection(Album album, SelectionMode mode) {
        sAlbum = album;
        sMode = mode;
    }

    /**
     * SelectionAdapter, HeaderItem, MediaSelectionItem and the Remove adapter read this to compare
     * grid files against the album's current files.
     */
    public static Album getSelectedAlbum() {
        return sAlbum;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_item_selection);
        // The title is only needed when no album is set, where it becomes the name passed to
        // createAlbumWithFiles.
        mAlbumTitle = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.AlbumTitle");
        mScreen = (UIEventScreen) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen");
        mView = (UIView) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiView");
        mAction = (UIEventAction) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.UiEventAction");

        // if there is no album to add to and no title when creating a new one - we'll fail
        if (mScreen == null || mView == null || mAction == null || sAlbum == null && (mAlbumTitle == null || mAlbumTitle.isEmpty())) {
            // Because && binds tighter than ||, the title is only checked when sAlbum is null,
            // while the three analytics extras are required in every mode; for example, Add mode
            // with an album and no title passes.
            throw new IllegalArgumentException("String extra FragmentIntents.Extra.UiScreen; FragmentIntents.Extra.UiView; ActivityIntents.Extra.UiEventAction; ActivityIntents.Extra.AlbumTitle or sAlbum must not be null or empty!");
        }


        TextView title = findViewById(R.id.activity_main_toolbar_title);
        View backButton = findViewById(R.id.toolbar_back_button);

        mButton = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_album_item_selection_button);
        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);
        // Only Remove gets the remove wording; Add and the create path with a null mode both show
        // the add title.
        title.setText(sMode == SelectionMode.Remove ? com.renratro.android.mediabackup.vault.R.string.albums_remove_items_default_title : com.renratro.android.mediabackup.vault.R.string.albums_add_items_default_title);
        mButton.setOnClickListener(v -> confirmSelection());
        // Starts the button disabled with the zero-count text before the adapter reports any
        // selection.
        onItemsUpdated(0, 0);

        backButton.setOnClickListener(v -> onBackPressed());

        backButton.setVisibility(View.VISIBLE);
        ((Toolbar.LayoutParams) title.getLayoutParams()).gravity = Gravity.START;

        // The fragment receives the mode directly so that its createAdapter can choose the adapter
        // type.
        mFragment = AlbumItemSelectionFragment.newInstance(sMode, mScreen);
        // The adapter is looked up inside the ready callback, not here, so this activity becomes
        // its multi-select listener only once the fragment reports ready; onItemsUpdated is only
        // called after that registration.
        mFragment.setReadyListener(() -> mFragment.getAdapter().setMultiSelectListener(AlbumItemSelectionActivity.this));

        // Replaces whatever the main container holds and tags the fragment with the MediaFragment
        // class name.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.renratro.android.mediabackup.vault.R.id.activity_album_item_selection_main, mFragment, MediaFragment.class.getName())
                .commit();

        mAlbumPresenter = new AlbumActions(this, mScreen);

        AnalyticsTracker2.trackScreen(this, mScreen);
        // Registers for album operation results; onDestroy removes the registration, so a
        // destroyed instance stops receiving onOperationFinished.
        AlbumAdapter.addCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AlbumAdapter.removeCallback(this);
    }

    @Override
    public void onSelectionStarted(boolean animateToolbar) {
        // no-op
    }

    @Override
    public void onItemCountChanged(int count) {
        // no-op
    }

    @Override
    public void onItemsUpdated(int selectedCount, int positionInRange) {
        // The button is enabled only for a positive count. The text comes from one of three
        // strings: a count of 0 gives the default text, 1 gives the singular text, and 3 gives the
        // plural text formatted with 3.
        boolean enableButton = selectedCount > 0;
        mButton.setEnabled(enableButton);
        if (sMode == SelectionMode.Remove) {
            String buttonText;
            if (!enableButton)
                buttonText = getString(com.renratro.android.mediabackup.vault.R.string.albums_remove_items_default_text, selectedCount);
            else buttonText = selectedCount > 1 ? getString(com.renratro.android.mediabackup.vault.R.string.albums_remove_items_text, selectedCount)
                    : getString(com.renratro.android.mediabackup.vault.R.string.albums_remove_item_text, selectedCount);
            mButton.setText(buttonText);
        } else {
            String buttonText;
            if (!enableButton)
                buttonText = getString(com.renratro.android.mediabackup.vault.R.string.albums_add_items_default_text, selectedCount);
            else buttonText = selectedCount > 1 ? getString(com.renratro.android.mediabackup.vault.R.string.albums_add_items_text, selectedCount)
                    : getString(com.renratro.android.mediabackup.vault.R.string.albums_add_item_text, selectedCount);
            mButton.setText(buttonText);
        }
    }

    @Override
    public void exitSelectionMode() {
        // no-op
    }

    /**
     * Reads the fragment's chosen files at click time. Only a null mode reaches
     * createAlbumWithFiles, which uses mAlbumTitle as the new album's name.
     */
    public final void confirmSelection() {
        AnalyticsTracker2.trackClick(this, mView, mScreen);
        if (sMode == SelectionMode.Add) {
            mAlbumPresenter.addFilesToAlbum(sAlbum, mFragment.getMediaFiles(), mAction);
        } else if (sMode == SelectionMode.Remove) {
            mAlbumPresenter.removeFilesFromAlbum(sAlbum, mFragment.getMediaFiles(), mAction);
        } else {
            mAlbumPresenter.createAlbumWithFiles(mAlbumTitle, mFragment.getMediaFiles(), mAction);
        }
    }

    @Override
    public void onOperationFinished(Album.Operation operation, Album album) {
        // When sAlbum is null (create path), the first finished operation is treated as this
        // screen's own; otherwise results for other albums are ignored and the screen stays open.
        if (sAlbum == null || sAlbum.id == album.id) {
            if (sMode == null) {
                // If we created a new album, launch album view
                AlbumViewActivity.setAlbum(album);
                startActivity(new Intent(this, AlbumViewActivity.class));
            }

            // Closes in every accepted case; in the create case the album view has already been
            // started.
            finish();
        }
    }

    /**
     * Media grid hosted by this activity, showing photos and videos with selection open from the
     * start and media options turned off.
     */
    public static class AlbumItemSelectionFragment extends MediaFragment {

        /**
         * Set as a plain field by createWithArguments, not stored in the arguments; createAdapter
         * branches on it.
         */
        public SelectionMode mMode;

        public static AlbumItemSelectionFragment newInstance(SelectionMode mode, UIEventScreen screen) {
            return createWithArguments(mode, screen);
        }

        public static AlbumItemSelectionFragment createWithArguments(SelectionMode mode, UIEventScreen screen) {
            final AlbumItemSelectionFragment fragment = new AlbumItemSelectionFragment();
            fragment.mMode = mode;

            // Sized for the seven distinct keys put below.
            final Bundle args = new Bundle(7);
            args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", true);
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);

            args.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", screen);
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);

            // Points the base fragment at this activity's header view by id.
            args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", com.renratro.android.mediabackup.vault.R.id.activity_album_item_selection_main_header);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void showEmptyState() {
            // An empty grid leaves nothing to add or remove, so the whole activity closes;
            // requireNonNull throws if the fragment is no longer attached.
            Objects.requireNonNull(getActivity()).finish();
        }

        @Override
        public SelectableAdapter createAdapter() {
            // In case, we need to remove items, use a custom adapter wrapping the album items instead
            if (mMode == SelectionMode.Remove) {
                // Lists only the album's own files, read through getSelectedAlbum each time the
                // adapter loads, and reports canInjectItems as false.
                return new SelectableAdapter(getActivity(), recyclerView, mediaTypes) {
                    @NonNull
                    @Override
                    public List<MediaFile> loadMediaFiles(@NonNull Context context) {
                        return getSelectedAlbum().getMediaFiles();
                    }

                    @Override
                    public boolean canInjectItems() {
                        return false;
                    }
                };
            } else if (mMode == SelectionMode.Add){
                // Add mode shows the whole library but locks files already in the album and treats
                // them as selected.
                return new SelectionAdapter(this, getActivity(), recyclerView, mediaTypes);
            }

            // On the create path (null mode) the base MediaFragment adapter is used, with no album
            // filtering.
            return super.createAdapter();
        }
    }
}
