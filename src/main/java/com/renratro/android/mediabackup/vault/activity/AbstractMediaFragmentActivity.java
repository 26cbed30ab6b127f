/*
 * Template for grid screens. onCreate inflates the subclass's layout, finds the shared toolbar
 * views, wires back, cancel, menu and the optional multi-select bar, then builds the grid fragment
 * and commits it into the subclass's container. Selection state lives in the fragment's
 * SelectableAdapter, which is fetched again each time through getAdapter() and is null until the
 * fragment's view exists, so the handlers check for null. The MultiSelectListener callbacks switch
 * the toolbar between its normal form and its selection form.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectView;
import com.renratro.android.obfuscated.MediaFragment;
import com.renratro.android.obfuscated.MultiSelectListener;
import com.renratro.android.obfuscated.SelectableAdapter;

/**
 * Base of the screens that show one media grid under a toolbar: an album, an explore item, a
 * person, the photo picker for print offers. The subclass names its layout and builds the grid
 * fragment; this class wires the toolbar, the Select and Cancel controls and the multi-select bar
 * to the grid's selection.
 *
 * The grid fragment registers the screen as a MultiSelectListener of its adapter, so the toolbar
 * follows every selection change.
 */
public abstract class AbstractMediaFragmentActivity extends AppCompatActivity implements MultiSelectListener {

    public Toolbar toolbar;
    public TextView toolbarTitle;
    /**
     * Select outside selection mode and Cancel inside it.
     */
    public TextView toolbarTitleRight;
    public ImageButton backButton;
    public ImageButton multiSelectCancelButton;
    /**
     * The share, delete, download and add-to-album bar, or null when the layout has none.
     */
    public MultiSelectView multiSelectView;
    /**
     * The grid fragment. Its adapter exists only once the fragment's view has been created.
     */
    public MediaFragment selectionController;

    public abstract int getLayoutRes();

    public abstract int getFragmentContainerId();

    public abstract MediaFragment createSelectionController();

    public abstract String getTitleText();

    /**
     * The id of the MultiSelectView in the layout, or 0 when the screen has none.
     */
    public int getMultiSelectViewId() {
        return 0;
    }

    /**
     * A menu shown in the toolbar, or 0 for none.
     */
    public int getMenuRes() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById; the toolbar ids below are used without null checks,
        // so every subclass layout has to contain them.
        setContentView(getLayoutRes());

        toolbar = findViewById(R.id.activity_main_toolbar);
        toolbarTitle = findViewById(R.id.activity_main_toolbar_title);
        toolbarTitleRight = findViewById(R.id.activity_main_toolbar_title_right);
        backButton = findViewById(R.id.toolbar_back_button);
        multiSelectCancelButton = findViewById(R.id.activity_main_multiselect_cancel_button);

        // These screens show no backup progress.
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        // Goes through onBackPressed, so the back button clears an open selection before it closes
        // the screen.
        backButton.setOnClickListener(v -> onBackPressed());
        // Only the adapter is changed here; the toolbar is reset by the listener callbacks, not by
        // this handler.
        multiSelectCancelButton.setOnClickListener(v -> {
            SelectableAdapter adapter = selectionController.getAdapter();
            if (adapter != null) {
                adapter.clearSelection();
            }
        });
        if (getMenuRes() != 0) {
            // Menu clicks go to onOptionsItemSelected, so subclasses handle toolbar items the same
            // way as options-menu items.
            toolbar.inflateMenu(getMenuRes());
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }

        if (getMultiSelectViewId() != 0) {
            multiSelectView = findViewById(getMultiSelectViewId());
            // Set up with no files so the bar starts empty; it stays hidden until a selection
            // starts.
            multiSelectView.setup(this, null);
            // The bar closes itself once a delete or download is done, which ends the selection.
            multiSelectView.setOnCloseListener(() -> {
                SelectableAdapter adapter = selectionController.getAdapter();
                if (adapter != null) {
                    adapter.clearSelection();
                }
            });
            multiSelectView.setVisibility(View.GONE);
        }

        // The grid fragment is made first, as the toolbar asks it about the selection; its adapter
        // comes once the fragment's view is created.
        selectionController = createSelectionController();
        setupRightTitle();
        updateToolbar();

        // Every onCreate, recreation included, commits a newly created fragment that replaces
        // whatever the container holds.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(getFragmentContainerId(), selectionController, MediaFragment.class.getName())
                .commit();
    }

    /**
     * The right title starts and cancels selection, for screens where a long press does not.
     */
    public void setupRightTitle() {
        // Starts as Select; setCancelTitle and exitSelectionMode swap the text as the mode
        // changes.
        toolbarTitleRight.setText(R.string.media_thumbnail_select);
        toolbarTitleRight.setVisibility(View.VISIBLE);
        toolbarTitleRight.setOnClickListener(v -> {
            SelectableAdapter adapter = selectionController.getAdapter();
            if (adapter == null) {
                return;
            }
            // One button for both cases: it acts as Cancel while a selection is open and as Select
            // otherwise.
            if (adapter.isSelectionMode()) {
                adapter.clearSelection();
            } else {
                adapter.enterSelectionMode();
            }
        });
    }

    /**
     * Puts the toolbar in its normal state: the screen title, the back button, no Cancel.
     */
    public void updateToolbar() {
        // exitSelectionMode calls this too, so it restores the title that onSelectionChanged
        // replaced with the count.
        toolbarTitle.setText(getTitleText());
        ((Toolbar.LayoutParams) toolbarTitle.getLayoutParams()).gravity = Gravity.START;
        backButton.setVisibility(View.VISIBLE);
        multiSelectCancelButton.setVisibility(View.GONE);
    }

    public void setCancelTitle() {
        // Only the text changes; the click handler from setupRightTitle already chooses its action
        // from the adapter's mode.
        toolbarTitleRight.setText(R.string.blurry_images_multiselect_cancel);
    }

    /**
     * Selects every item, or leaves selection mode when a selection is open.
     */
    public void toggleSelectAll() {
        SelectableAdapter adapter = selectionController.getAdapter();
        if (adapter == null) {
            return;
        }
        // Example: with 3 of 10 items selected, this clears all of them instead of selecting the
        // other 7.
        if (adapter.isSelectionMode()) {
            adapter.clearSelection();
        } else {
            adapter.setAllSelected(true);
        }
    }

    /**
     * Shows how many items are selected in place of the title.
     */
    public void onSelectionChanged(int selectedCount) {
        // Zero has its own string; the plural resource is used only for counts of one or more.
        if (selectedCount == 0) {
            toolbarTitle.setText(R.string.multi_select_nothing_text);
        } else {
            // The count is passed twice, once to choose the plural form and once as the format
            // argument.
            toolbarTitle.setText(getResources().getQuantityString(R.plurals.numOfItemSelected, selectedCount, selectedCount));
        }
    }

    @Override
    public void onSelectionStarted(boolean selectAll) {
        setCancelTitle();
        backButton.setVisibility(View.GONE);
        multiSelectCancelButton.setVisibility(View.VISIBLE);
        SelectableAdapter adapter = selectionController.getAdapter();
        // The count comes from the adapter, and is 0 while the fragment's view does not exist yet.
        onSelectionChanged(adapter == null ? 0 : adapter.getSelectedCount());
        if (multiSelectView != null) {
            // The bar is given the current selected files every time, so it acts on the latest
            // selection.
            multiSelectView.setup(this, adapter == null ? null : adapter.getSelectedFiles());
            multiSelectView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemCountChanged(int count) {
        // There is nothing to select in an empty grid.
        toolbarTitleRight.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemsUpdated(int selectedCount, int position) {
        SelectableAdapter adapter = selectionController.getAdapter();
        // Ignored outside selection mode, so ordinary grid updates do not replace the title with a
        // count.
        if (adapter == null || !adapter.isSelectionMode()) {
            return;
        }
        onSelectionChanged(selectedCount);
        if (multiSelectView != null) {
            multiSelectView.setup(this, adapter.getSelectedFiles());
        }
    }

    @Override
    public void exitSelectionMode() {
        // Undoes onSelectionStarted: the Select text, then the title and back button through
        // updateToolbar, then the bar emptied and hidden.
        toolbarTitleRight.setText(R.string.media_thumbnail_select);
        updateToolbar();
        if (multiSelectView != null) {
            multiSelectView.setup(this, null);
            multiSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open selection takes the back press; the screen closes only when nothing is selected.
        SelectableAdapter adapter = selectionController == null ? null : selectionController.getAdapter();
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            return;
        }
        // With no adapter or no open selection, the default back handling finishes the activity.
        super.onBackPressed();
    }
}
