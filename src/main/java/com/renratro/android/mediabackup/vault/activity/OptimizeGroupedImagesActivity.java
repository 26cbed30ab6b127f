/*
 * Shows one group of optimize-storage images in a fragment and lets the user multi-select images
 * to keep or delete. onCreate reads the group tag, screen title and push flag from the intent,
 * wires the toolbar and bottom-bar buttons, and installs an OptimizeImagesFragment whose callback
 * makes this activity the adapter's MultiSelectListener. From then on, the listener methods
 * onSelectionStarted, onItemsUpdated and exitSelectionMode drive the bottom bar, the button labels
 * and the toolbar scroll flags. When launched from a push, the activity observes
 * OptimizeStorageCache from onCreate until onDestroy or a closing back press, and update either
 * retitles the screen or closes it as the group changes.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.OptimizeImagesFragment;
import com.renratro.android.obfuscated.ImageGroup;
import com.renratro.android.obfuscated.MultiSelectListener;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OptimizeGroupedImagesActivity extends AppCompatActivity implements Observer, MultiSelectListener
{
    public Toolbar toolbar;

    public TextView toolbarTitle;

    public TextView rightTitle;

    public ImageButton multiselectCancelButton;

    public ImageButton backButton;

    public View bottomBar;

    public Button keepButton;

    public Button deleteButton;

    public String screenTitle;

    public String optimizationImageTag;

    public int scrollFlags;

    public OptimizeImagesFragment imagesFragment;

    /**
     * True when the intent extra is true or absent, since the default passed is true. It decides
     * whether this activity registers itself with OptimizeStorageCache.
     */
    public boolean launchedFromPush;

    @Override
    public void onBackPressed()
    {
        // The fragment gets the first chance to consume back; only if it declines does the press
        // fall through to the selection check below.
        if (imagesFragment.handleBackPressed())
        {
            return;
        }

        // A true result from clearSelection ends the press here, so a back press with a selection
        // only clears it; a false result lets the screen close.
        if (!imagesFragment.clearSelection())
        {
            if (launchedFromPush)
            {
                // Unregistered here as well as in onDestroy, so no further update calls reach the
                // activity once it starts to finish.
                OptimizeStorageCache.getInstance().deleteObserver(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_grouped_images);

        toolbar = findViewById(R.id.activity_main_toolbar);
        toolbarTitle = findViewById(R.id.activity_main_toolbar_title);
        multiselectCancelButton = findViewById(R.id.activity_main_multiselect_cancel_button);
        backButton = findViewById(R.id.toolbar_back_button);
        View uploadProgressIcon = findViewById(R.id.upload_progress_icon);
        uploadProgressIcon.setVisibility(View.GONE);

        bottomBar = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_optimize_grouped_images_button);
        keepButton = findViewById(com.renratro.android.mediabackup.vault.R.id.detected_images_button_keep);
        deleteButton = findViewById(com.renratro.android.mediabackup.vault.R.id.detected_images_button_delete);

        // Keep the layout's own scroll flags so setTitle and exitSelectionMode can put them back
        // after selection mode swaps in SCROLL_FLAG_ENTER_ALWAYS.
        scrollFlags = ((AppBarLayout.LayoutParams)toolbar.getLayoutParams()).getScrollFlags();

        rightTitle = findViewById(R.id.activity_main_toolbar_title_right);
        rightTitle.setVisibility(View.VISIBLE);
        // One label toggles selection mode; onSelectionStarted and exitSelectionMode swap its text
        // so it names the action the next tap will take.
        rightTitle.setOnClickListener(view -> {
            if (imagesFragment.getAdapter().isSelectionMode())
            {
                imagesFragment.getAdapter().clearSelection();
            }
            else
            {
                imagesFragment.getAdapter().enterSelectionMode();
            }
        });

        // A null intent also counts as a push launch.
        launchedFromPush = getIntent() == null || getIntent().getBooleanExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
        optimizationImageTag = getIntent().getStringExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag");
        screenTitle = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle");

        // On recreation the platform FragmentManager can restore an old fragment into
        // similar_images_frame; pending transactions run first so findFragmentById can find it,
        // and it is removed so only the support fragment added below fills the frame.
        if (savedInstanceState != null)
        {
            getFragmentManager().executePendingTransactions();
            // Remove retained fragments
            Fragment frag = getFragmentManager()
                    .findFragmentById(com.renratro.android.mediabackup.vault.R.id.similar_images_frame);
            if (frag != null)
            {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
        }

        if (launchedFromPush)
        {
            OptimizeStorageCache.getInstance().addObserver(this);
        }

        FragmentManager fragMan = getSupportFragmentManager();
        // A fresh fragment is built on every onCreate, including recreation, with the same tag and
        // push flag.
        imagesFragment = OptimizeImagesFragment.newInstance(optimizationImageTag, launchedFromPush);
        // The adapter is reached only inside this callback, so the listener is attached when the
        // fragment invokes it rather than during onCreate.
        imagesFragment
                .setCallback(() -> imagesFragment.getAdapter().setMultiSelectListener(OptimizeGroupedImagesActivity.this));

        FragmentTransaction transaction = fragMan.beginTransaction();
        transaction.replace(com.renratro.android.mediabackup.vault.R.id.similar_images_frame, imagesFragment).commit();

        //Back button
        backButton.setOnClickListener(view -> onBackPressed());

        //Delete selected
        deleteButton.setOnClickListener(view -> {
            final List<MediaFile> mediaList = imagesFragment.getAdapter().getSelectedFiles();

            // Logged before deletion starts, so the stats describe exactly the list handed to the
            // task.
            logEvent(mediaList, UIView.OptimizeStorageDelete);
            // Deletion uses the selected list as captured at the moment of the click; the selection
            // is cleared once it is done, as the category screen does.
            DeleteMediaTask task = new DeleteMediaTask(OptimizeGroupedImagesActivity.this, true, UIEventScreen.OptimizeStorageCategory);
            task.deleteFiles(mediaList, action -> clearSelection());
        });

        //Keep selected
        keepButton.setOnClickListener(view -> {
            // Taken before clearSelection, while getSelectedFiles still holds what the user
            // picked. The copy keeps keepFiles from holding the adapter's own list.
            final ArrayList<MediaFile> keptFiles = new ArrayList<>(imagesFragment.getAdapter().getSelectedFiles());
            logEvent(keptFiles, UIView.OptimizeStorageKeep);

            //Clear selection
            clearSelection();

            // Uses the copy from above, because the selection has already been cleared by this
            // point.
            imagesFragment.getAdapter().keepAllImages(keptFiles);
        });

        // Calls the String overload below, not Activity.setTitle, because String is the more
        // specific argument type.
        setTitle(screenTitle);
    }

    @Override
    public void onDestroy()
    {
        // Pairs with addObserver in onCreate; both only run for push launches.
        if (launchedFromPush)
        {
            OptimizeStorageCache.getInstance().deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Fires on every cache change while the screen observes. The group is retitled if it still
        // has images and bytes. A missing group, a zero count or a zero total size leaves selection
        // mode and closes the screen through the normal back path.
        ImageGroup group = OptimizeStorageCache.getInstance().findGroup(optimizationImageTag);
        if (group != null)
        {
            // For example a group with count 4 and size 0 bytes fails this test and closes the
            // screen, the same as a group with no images.
            if (group.getCount() != 0 && group.getSize() != 0)
            {
                screenTitle = OptimizeStorageCache.getInstance().findGroup(optimizationImageTag).getDisplayName();
                setTitle(screenTitle);
            }
            else
            {
                // The selection is cleared before the back path, whose own clearSelection check
                // otherwise decides whether the screen closes.
                imagesFragment.clearSelection();
                onBackPressed();
            }
        }
        else
        {
            imagesFragment.clearSelection();
            onBackPressed();
        }
    }

    /**
     * Builds upload stats from the given files, adds the group tag as screenCategory, and sends
     * one click event; used by both the keep and delete buttons.
     */
    public final void logEvent(final List<MediaFile> mediaList, @NonNull final UIView view)
    {
        HashMap<String, String> params = MediaFileTags.buildUploadStats(mediaList);
        params.put("screenCategory", optimizationImageTag);
        AnalyticsTracker2.trackClick(this, view, UIEventScreen.OptimizeStorageCategory, params);
    }

    @Override
    public void onItemCountChanged(int numProcessed)
    {
    }

    /**
     * Shows the bar, lets the toolbar re-enter on any scroll, and calls onItemsUpdated with zero
     * so both buttons start disabled with their plain labels.
     */
    @Override
    public void onSelectionStarted(boolean enabled)
    {
        bottomBar.setVisibility(View.VISIBLE);
        ((AppBarLayout.LayoutParams)toolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        onItemsUpdated(0, 0);
        rightTitle.setText(com.renratro.android.mediabackup.vault.R.string.blurry_images_multiselect_cancel);
    }

    @Override
    public void onItemsUpdated(int numSelected, int numUnselected)
    {
        // With 3 selected both buttons are enabled and the photo-count strings are formatted with
        // 3; with 0 both are disabled and the plain strings are used, which ignore the extra
        // format argument.
        boolean isOn = numSelected > 0;
        keepButton.setEnabled(isOn);
        deleteButton.setEnabled(isOn);
        keepButton
                .setText(getString(isOn ? com.renratro.android.mediabackup.vault.R.string.keep_photos_button_text
                        : com.renratro.android.mediabackup.vault.R.string.keep_button_text, numSelected));
        deleteButton.setText(getString(isOn ? com.renratro.android.mediabackup.vault.R.string.delete_photos_button_text
                : com.renratro.android.mediabackup.vault.R.string.delete_text, numSelected));
    }

    @Override
    public void exitSelectionMode()
    {
        // Undoes onSelectionStarted by hiding the bar and restoring the scroll flags saved in
        // onCreate.
        bottomBar.setVisibility(View.GONE);
        ((AppBarLayout.LayoutParams)toolbar.getLayoutParams()).setScrollFlags(scrollFlags);
        rightTitle.setText(com.renratro.android.mediabackup.vault.R.string.media_thumbnail_select);
    }

    /**
     * Puts back the saved scroll flags and the normal toolbar look: title aligned to the start,
     * back button shown, multiselect cancel hidden.
     */
    public void setTitle(@NonNull String title)
    {
        ((AppBarLayout.LayoutParams)toolbar.getLayoutParams()).setScrollFlags(scrollFlags);
        toolbarTitle.setText(title);
        multiselectCancelButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        ((Toolbar.LayoutParams)toolbarTitle.getLayoutParams()).gravity = Gravity.START;
    }

    /**
     * Goes straight to the adapter, unlike the fragment-level clearSelection used in the back
     * path.
     */
    public final void clearSelection()
    {
        imagesFragment.getAdapter().clearSelection();
    }
}
