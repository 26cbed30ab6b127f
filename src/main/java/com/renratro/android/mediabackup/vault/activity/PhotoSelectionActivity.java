/*
 * Lets the user pick backed-up photos for a free photo print offer, up to the offer's limit, and
 * then opens the offer page with the picks posted to it. onCreate reads a FreePhotoPrint from the
 * intent, stores its maxCount in a static field of the nested fragment, and sets up the toolbar,
 * the selected-count text and the review button. The fragment's adapter lists only completed
 * photos that are on the cloud and refuses any select that would pass the limit, while
 * onItemsUpdated keeps the count text and the button in step. Review runs SpecialOfferTask on a
 * one-thread executor; it builds the offer intent and a JSON body in the background, then starts
 * the intent or shows a no-network popup. onItemCountChanged sets up a sync banner and a local
 * broadcast receiver once, and onDestroy unregisters that receiver.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ConnectivityUtils;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.MediaFragment;
import com.renratro.android.obfuscated.ListItem;
import com.renratro.android.obfuscated.MediaTypeFlags;
import com.renratro.android.obfuscated.SelectableAdapter;
import android.animation.AnimatorListenerAdapter;
import com.renratro.android.obfuscated.SyncServiceHelper;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSelectionActivity extends AbstractMediaFragmentActivity
{
    public FreePhotoPrint freePhotoPrint;

    public TextView selectedCountText;

    public Button reviewButton;

    public TextView bannerText;

    private BroadcastReceiver syncReceiver;

    /**
     * A single thread, so review tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);

    @Override
    public int getLayoutRes()
    {
        return com.renratro.android.mediabackup.vault.cricket.R.layout.activity_photo_selection;
    }

    @Override
    public int getMultiSelectViewId()
    {
        return 0;
    }

    @Override
    public MediaFragment createSelectionController()
    {
        PhotoSelectionMediaFragment fragment = new PhotoSelectionMediaFragment();

        // The 7 is only a capacity hint; six entries are put below.
        Bundle bundle = new Bundle(7);
        bundle.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, false));
        bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false);
        bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
        bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", false);
        bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
        bundle.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", true);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.free_photo_print_selection_title);
    }

    @Override
    public int getFragmentContainerId()
    {
        return R.id.activity_photo_selection_frame_layout;
    }

    @Override
    public void updateToolbar()
    {
        // Shows the print selection title aligned to the start of the toolbar.
        toolbarTitle.setText(getTitleText());
        Toolbar.LayoutParams params = (Toolbar.LayoutParams)toolbarTitle.getLayoutParams();
        params.gravity = Gravity.START;
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Kept hidden after a configuration change, as in onCreate.
        toolbarTitleRight.setVisibility(View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        freePhotoPrint = (FreePhotoPrint)getIntent().getSerializableExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint");
        // Without the offer there is nothing to select for, so the activity finishes at once; the
        // return skips all the setup below, which reads freePhotoPrint.
        if (freePhotoPrint == null)
        {
            finish();
            return;
        }

        // Static, so it must be set before the adapter checks any selection, and it holds the
        // value of the most recent offer for every instance of the fragment.
        PhotoSelectionMediaFragment.setMaxCount(freePhotoPrint.maxCount);

        ((TextView)findViewById(R.id.activity_photo_selection_sub_text)).setText(freePhotoPrint.printTypeText);

        ImageButton mulitselectCancelButton =
                findViewById(com.renratro.android.mediabackup.vault.cricket.R.id.activity_main_multiselect_cancel_button);

        mulitselectCancelButton.setVisibility(View.VISIBLE);
        mulitselectCancelButton.setOnClickListener((View v) -> finish());

        // The cancel button takes the place of back and also just finishes.
        backButton.setVisibility(View.GONE);

        toolbarTitleRight.setVisibility(View.GONE);

        selectedCountText = findViewById(R.id.activity_photo_selection_bottom_selected_text);
        selectedCountText
                .setText(getString(R.string.free_photo_print_selected_text, 0, freePhotoPrint.maxCount));

        reviewButton = findViewById(R.id.activity_photo_selection_review_button);
        reviewButton.setText(freePhotoPrint.reviewButtonText);
        // Stays disabled until onItemsUpdated reports between 1 and maxCount selected.
        reviewButton.setEnabled(false);
        reviewButton.setOnClickListener((View v) -> {
            // Disabled while the task runs so repeated taps cannot start another offer;
            // onPostExecute enables it again.
            reviewButton.setEnabled(false);
            AnalyticsTracker2.trackClick(this, UIView.ReviewPhotos,UIEventScreen.PhotoSelection);
            new SpecialOfferTask(this).executeOnExecutor(executor);
        });

        AnalyticsTracker2.trackScreen(this, UIEventScreen.PhotoSelection);
    }

    public static class PhotoSelectionMediaFragment extends MediaFragment
    {
        /**
         * Shared by all instances of the fragment; setMaxCount returns the value it stores.
         */
        public static int mMaxCount;

        public static int setMaxCount(int maxCount)
        {
            return mMaxCount = maxCount;
        }

        public static int getMaxCount()
        {
            return mMaxCount;
        }

        @Override
        public SelectableAdapter createAdapter()
        {
            return new SelectableAdapter(getActivity(), recyclerView, mediaTypes)
            {
                @NonNull @Override
                public List<MediaFile> loadMediaFiles(@NonNull Context context)
                {
                    String orderBy = null;
                    // The completed file-state code, and the photo main type followed by % so LIKE
                    // matches any mime subtype of it; no ordering is requested.
                    String[] selectionArgs = {String.valueOf(FileState.COMPLETE.getOperationCode()),
                            MediaType.Photo.getMainType() + "%"};

                    return FileDatabase.getInstance(context)
                            .query("MediaFile IS NOT NULL AND FileState = ? AND MimeType LIKE ?",
                                    selectionArgs, orderBy, false);
                }

                @Override
                public boolean isExcluded(MediaFile mediaFile)
                {
                    // Anything that is not a photo, or not on the cloud, is left out of the list.
                    return !mediaFile.isPhoto() || !mediaFile.isOnCloud();
                }

                @Override
                public void setSectionSelected(int position, boolean selected)
                {
                    // Counts only the items in the section not yet selected, since those are the
                    // ones a section select would add.
                    int newSelectionCount = 0;

                    for (ListItem item : getSectionItems(position))
                    {
                        if (!isSelected(item))
                        {
                            newSelectionCount++;
                        }
                    }

                    // Example with max 10: 7 selected and a section of 5 with 1 already picked
                    // gives 4 new, 7 + 4 = 11 > 10, so the whole section select is refused.
                    // Deselecting is always passed on.
                    boolean
                            selectionChanged =
                            !(selected && newSelectionCount + getSelectedCount() > getMaxCount());

                    if (selectionChanged)
                    {
                        super.setSectionSelected(position, selected);
                    }
                }

                @Override
                public void setSelected(boolean selected, int position)
                {
                    // Example with max 10: at 9 selected one more is allowed, at 10 the select is
                    // refused; deselecting always goes through.
                    boolean selectionChanged = !(selected && getSelectedCount() + 1 > getMaxCount());

                    if (selectionChanged)
                    {
                        super.setSelected(selected, position);
                    }
                }
            };
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SpecialOfferTask extends AsyncTask<Void, Void, Intent>
    {
        public final WeakReference<Activity> activityRef;

        public SpecialOfferTask(Activity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Intent doInBackground(Void... voids)
        {
            // A cleared reference yields a null intent, which onPostExecute handles like no
            // network.
            Context context = activityRef.get();
            if (context != null)
            {
                try
                {
                    // Being offline, or any exception while building, gives null, and
                    // onPostExecute then shows the no-network popup.
                    if (ConnectivityUtils.isConnected(context))
                    {
                        Intent offerIntent =
                                SpecialOfferResponse.getOfferLaunchIntent(freePhotoPrint.playgroundUrl, context, null);
                        offerIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewPostBody",
                                buildPostBody(context, selectionController.getAdapter().getSelectedFiles()));
                        return offerIntent;
                    }
                }
                catch (Exception e)
                {
                    return null;
                }
            }

            return null;
        }

        /**
         * Writes {"files":[{"fileId":..., "orientation":n}, ...]} with one object per file in list
         * order. Any exception drops the partial text and returns null.
         */
        public final String buildPostBody(Context context, List<MediaFile> mediaFiles)
        {
            String filesJson = null;
            try
            {
                StringWriter writer = new StringWriter();

                JsonWriter jsonWriter = new JsonWriter(writer);

                jsonWriter.beginObject(); // {

                jsonWriter.name("files");
                jsonWriter.beginArray(); // [

                for (MediaFile file : mediaFiles)
                {
                    jsonWriter.beginObject(); // {

                    jsonWriter.name("fileId");
                    jsonWriter.value(file.fileId);

                    // ExifInterface only reads files present on the device; other files, and files
                    // without the tag, get 0.
                    int orientation = 0;
                    if (file.isOnDevice())
                    {
                        ExifInterface exif = new ExifInterface(file.path);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    }

                    jsonWriter.name("orientation");
                    jsonWriter.value(orientation);

                    jsonWriter.endObject(); // }
                }

                jsonWriter.endArray(); // ]

                jsonWriter.endObject(); // }

                jsonWriter.flush();

                filesJson = writer.toString();
            }
            catch (Exception e)
            {
            }

            return filesJson;
        }

        @Override
        public void onPostExecute(Intent intent)
        {
            super.onPostExecute(intent);

            // If the activity is gone the review button is left disabled.
            Context context = activityRef.get();
            if (context == null)
            {
                return;
            }

            if (intent != null)
            {
                // Started on the outer activity.
                startActivity(intent);
            }
            else
            {
                AppUtils.showNoNetworkPopup(context);
            }

            // Re-enable the review button for the current selection
            int selectCount = selectionController.getAdapter().getSelectedFiles().size();
            reviewButton.setEnabled(selectCount > 0 && selectCount <= freePhotoPrint.maxCount);
        }
    }

    /**
     * numItems is the selected count here; for example with max 5 and 3 selected, the text gets 3
     * and 5 and the button is enabled because 0 < 3 ≤ 5.
     */
    @Override
    public void onItemsUpdated(int numItems, int numDeleted)
    {
        super.onItemsUpdated(numItems, numDeleted);

        selectedCountText
                .setText(getString(R.string.free_photo_print_selected_text, numItems, freePhotoPrint.maxCount));

        reviewButton.setEnabled(numItems > 0 && numItems <= freePhotoPrint.maxCount);
    }

    @Override
    public void onItemCountChanged(int numItems)
    {
        // A set bannerText marks the banner as set up, so this runs to the end at most once and
        // registers a single receiver.
        if (bannerText != null)
        {
            return;
        }

        View fragmentView = selectionController.getView();
        // Before the fragment has a view there is nothing to attach to, so setup waits for a later
        // count change.
        if (fragmentView == null)
        {
            return;
        }

        bannerText = fragmentView.findViewById(R.id.fragment_media_banner_text);
        bannerText.setText(freePhotoPrint.firstBackupOngoingText);
        // Shows the banner only if the sync service is running now, sliding it by its own height.
        animateBanner(SyncServiceHelper.isServiceRunning(this) ? View.VISIBLE : View.GONE, bannerText.getHeight());

        IntentFilter filter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceStarted");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCancelled");

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only Started shows the banner; Completed and Cancelled both hide it.
                boolean isStarted = "com.renratro.android.home.intent.sync.action.SyncServiceStarted"
                        .equals(intent.getAction());
                int syncBannerVisibility = isStarted ? View.VISIBLE : View.GONE;

                // No change in visibility means no animation, so the banner is not moved twice in
                // the same direction.
                if (bannerText.getVisibility() == syncBannerVisibility)
                {
                    return;
                }
                else if (isStarted)
                {
                    // Made visible before sliding so the movement can be seen; hiding waits for
                    // the end of the animation.
                    bannerText.setVisibility(View.VISIBLE);
                }

                // Slides down by the banner height when showing and up by the same amount when
                // hiding.
                animateBanner(syncBannerVisibility,
                        isStarted ? bannerText.getHeight() : -bannerText.getHeight());
            }
        }, filter);
    }

    @Override
    public void onDestroy()
    {
        // Null when onItemCountChanged never got as far as registering; it is cleared so it is not
        // unregistered twice.
        if (syncReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSelectionStarted(boolean isSelectionMode)
    {
    }

    @Override
    public void onSelectionChanged(int numItems)
    {
    }

    /**
     * Moves the banner by yBy pixels relative to where it is over 300 ms, and applies the
     * visibility only when the animation ends.
     */
    public final void animateBanner(int visibility, int yBy)
    {
        bannerText.animate().setDuration(300L).translationYBy(yBy).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                bannerText.setVisibility(visibility);
                bannerText.clearAnimation();
            }
        });
    }
}
