/*
 * Shows one group of images, chosen by a tag from the fragment arguments, as a grouped list
 * through OptimizeStorageAdapter, or a message panel when there is nothing to show or no network.
 * When opened from a push notification it fetches fresh results on a background task that rebuilds
 * the shared OptimizeStorageCache and then looks the tag up; otherwise it reads the group straight
 * from that cache, closing the activity if none is found. Results end in showResult,
 * showEmptyState or showNoNetworkState, which switch among the spinner, list and message views.
 * The showingNoNetwork flag ties those states to onPause and onResume, so a push launch retries
 * loading once connectivity returns.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

// This fragment displays optimize images groups.
public class OptimizeImagesFragment extends BaseFragment
{
    /**
     * Notified once, at the end of onCreateView, after the initial state has been chosen; it must
     * be set before the view is created to be called.
     */
    public MediaFragment.ReadyListener callback;

    public OptimizeStorageAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public View messageLayout;
    public String optimizationImageTag; // key to get specific category
    public boolean launchedFromPush;
    /**
     * The single in-flight load; startLoading reuses the guard on its status, and onDestroyView
     * and onPause cancel it.
     */
    public LoadOptimizeImagesTask loadTask;
    /**
     * Set true only by showNoNetworkState and cleared by showResult; onPause and onResume act only
     * while it is true on a push launch.
     */
    public boolean showingNoNetwork;
    public Logger logger = LoggerFactory.getLogger(OptimizeImagesFragment.class);

    /**
     * Passes the push flag and tag through so the adapter knows the screen and category it serves.
     */
    public OptimizeStorageAdapter createAdapter()
    {
        return new OptimizeStorageAdapter(getActivity(),
                UIEventScreen.OptimizeStorageCategory,
                launchedFromPush,
                optimizationImageTag);
    }

    public OptimizeStorageAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Returns true only when an adapter exists and was in selection mode, after clearing it; a
     * null adapter or no selection gives false with no change.
     */
    public boolean clearSelection()
    {
        if (adapter != null && adapter.isSelectionMode())
        {
            adapter.clearSelection();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Assumes onCreateView already created the adapter, since it is dereferenced without a check;
     * the adapter is refreshed only when it has items.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (adapter.getItemCount() > 0)
        {
            adapter.onConfigurationChanged();
        }

        // Re-apply the message image margin for the new configuration.
        if (messageLayout != null)
        {
            ImageView imageView = (ImageView) messageLayout.findViewById(R.id.message_image);
            if (imageView != null)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if (layoutParams != null)
                {
                    // The dimension is read again here because resources can resolve to a
                    // different value under the new configuration.
                    layoutParams.setMargins(0,
                            (int) getResources().getDimension(R.dimen.no_blurry_images_image_marginTop),
                            0,
                            0);
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Arguments must have been set, as newInstance does, because args is used without a null
     * check; a missing push flag defaults to true.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_optimize_grouped_images,
                container,
                false);

        Bundle args = getArguments();
        // These keys must stay identical to the ones written in newInstance, or the tag reads as
        // null and the flag falls back to its default.
        optimizationImageTag = args.getString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag");
        launchedFromPush = args.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.sync_loading_items_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(com.renratro.android.mediabackup.vault.R.id.gallery_view);
        messageLayout = rootView.findViewById(com.renratro.android.mediabackup.vault.R.id.message_layout);

        // The adapter is built and attached before any loading starts, because showResult and the
        // load task both write into it; its receivers are unregistered in onDestroyView.
        adapter = createAdapter();
        adapter.setGroupedMode(true);
        adapter.registerReceivers();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // A push launch loads from the server when online, or shows the no-network panel so
        // onResume can retry later.
        if (launchedFromPush)
        {
            if (!ConnectivityUtils.isConnected(getActivity()))
            {
                showNoNetworkState();
            }
            else
            {
                startLoading();
            }
        }
        else
        {
            // A non-push launch depends on the cache already holding a group for this tag.
            ImageGroup group = OptimizeStorageCache.getInstance().findGroup(optimizationImageTag);
            if (group != null)
            {
                showResult(group);
            }
            else
            {
                // No cached group for this tag, so close the screen.
                getActivity().finish();
            }
        }

        // Runs on every path, including the one that has just asked the activity to finish.
        if (callback != null)
        {
            callback.onReady();
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Tears down what onCreateView set up: the grid, any running load, and the receivers
        // registered there.
        adapter.releaseGrid();
        TaskUtils.cancel(loadTask);
        adapter.unregisterReceivers();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only the push-launch no-network state releases resources on pause; other states keep
        // their list.
        if (launchedFromPush && showingNoNetwork)
        {
            adapter.releaseGrid();
            TaskUtils.cancel(loadTask);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Retries the load when the screen returns with the network back, e.g. after the user came
        // back from Wi-Fi settings.
        if (launchedFromPush && showingNoNetwork && ConnectivityUtils.isConnected(getActivity()))
        {
            startLoading();
        }
    }

    public void startLoading()
    {
        // A task that is PENDING or RUNNING makes this a no-op, so repeated resumes never start
        // two loads; a null or FINISHED task is replaced.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            return;
        }

        loadTask = new LoadOptimizeImagesTask(getActivity());
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Packs the tag and push flag under the same keys onCreateView reads back.
     */
    public static OptimizeImagesFragment newInstance(String optimizationImageTag, boolean launchedFromPush)
    {
        OptimizeImagesFragment fragment = new OptimizeImagesFragment();
        Bundle args = new Bundle();
        args.putString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag", optimizationImageTag);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", launchedFromPush);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(MediaFragment.ReadyListener callback)
    {
        this.callback = callback;
    }

    /**
     * Hands the group to the adapter, chooses between the list and the empty panel by the number
     * of grouped files, clears the no-network flag and records a screen event.
     */
    public final void showResult(ImageGroup imageGroup)
    {
        adapter.setGroupInfo(imageGroup);

        // Hide loading progress
        progressBar.setVisibility(View.GONE);

        if (imageGroup.getGroupedFiles().size() == 0)
        {
            showEmptyState();
        }
        else
        {
            // Show the groups found.
            recyclerView.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
        }

        // Clearing the flag stops onPause and onResume from cancelling or restarting loads once a
        // result is on screen.
        showingNoNetwork = false;

        // Image count and total size come from the group; the two zeros fill the remaining
        // MediaFileTags.buildStatsMap slots.
        HashMap<String, String> params = MediaFileTags.buildStatsMap(imageGroup.getCount(),
                imageGroup.getSize(),
                0L,
                0L);
        // Counts grouped files, e.g. a group holding 3 grouped files reports "3".
        params.put("totalGroups", Integer.toString(imageGroup.getGroupedFiles().size()));
        params.put("screenCategory", optimizationImageTag);
        AnalyticsTracker2.trackScreen(getActivity(),
                UIEventScreen.OptimizeStorageCategory,
                params);
    }

    public void showEmptyState()
    {
        // Guards against a call once the fragment is no longer attached.
        if (getActivity() == null)
        {
            return;
        }

        // Replaces both the spinner and the list with the message panel.
        messageLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        showMessage(R.drawable.ic_free_up_space_done,
                com.renratro.android.mediabackup.vault.R.string.images_already_cleaned_up_header,
                com.renratro.android.mediabackup.vault.R.string.images_already_cleaned_up_message,
                com.renratro.android.mediabackup.vault.R.string.similar,
                com.renratro.android.mediabackup.vault.R.string.go_to_gallery_button);
        messageLayout.findViewById(R.id.message_button)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The activity is fetched at click time, and navigation is skipped if the
                        // fragment has detached by then.
                        FragmentActivity activity = getActivity();
                        if (activity != null)
                        {
                            AppUtils.navigateToMain(activity, true);
                        }
                    }
                });
    }

    /**
     * Shows the message panel with a button to the Wi-Fi settings and sets the flag last so
     * onResume can retry.
     */
    public void showNoNetworkState()
    {
        messageLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        showMessage(R.drawable.ic_empty_state_no_wifi,
                com.renratro.android.mediabackup.vault.R.string.no_network_header,
                com.renratro.android.mediabackup.vault.R.string.images_network_unavailable_message,
                com.renratro.android.mediabackup.vault.R.string.similar,
                com.renratro.android.mediabackup.vault.R.string.launch_settings_button);
        messageLayout.findViewById(R.id.message_button)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });

        showingNoNetwork = true;
    }

    /**
     * Fills the shared message panel: the icon is tinted dark gray with SRC_ATOP, and the details
     * text is a format string whose argument is the middle string, e.g. a format with one %1$s
     * placeholder receives the text of messageTextMiddleResId.
     */
    public void showMessage(@DrawableRes int drawableResId,
                            @StringRes int headerTextResId,
                            @StringRes int messageTextResId,
                            @StringRes int messageTextMiddleResId,
                            @StringRes int buttonTextResId)
    {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableResId);
        drawable.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(getActivity(),
                                R.color.dark_gray_color),
                        BlendModeCompat.SRC_ATOP));

        ((ImageView) messageLayout.findViewById(R.id.message_image)).setImageDrawable(drawable);
        ((TextView) messageLayout.findViewById(R.id.message_text)).setText(headerTextResId);
        ((TextView) messageLayout.findViewById(R.id.message_details_text)).setText(
                getString(messageTextResId,
                        getString(messageTextMiddleResId)));
        ((Button) messageLayout.findViewById(R.id.message_button)).setText(buttonTextResId);
    }

    /**
     * An inner class, so it holds the fragment and touches its views directly; only the context is
     * held weakly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadOptimizeImagesTask extends AsyncTask<Void, Void, ImageGroup>
    {
        public WeakReference<Context> contextRef;

        public LoadOptimizeImagesTask(Context context)
        {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }

        @Override
        public ImageGroup doInBackground(Void... params)
        {
            // With the context already collected there is nothing to load with, so a null result
            // is returned.
            Context context = contextRef.get();
            if (context == null)
            {
                return null;
            }

            try
            {
                // Fetches results, rebuilds the shared cache from them, then looks up this
                // fragment's tag in the rebuilt cache; a tag with no group gives null.
                AlbumApi api = new AlbumApi(context);
                List<ImageOptimizationInfo> results = api.getOptimizeImageResults();
                OptimizeStorageCache controller = OptimizeStorageCache.getInstance();
                controller.rebuildGroups(context, results);
                return controller.findGroup(getImageTag(OptimizeImagesFragment.this));
            }
            catch (Exception e)
            {
                getLogger(OptimizeImagesFragment.this).error("[Exception] Unable to get Optimize images ",
                        e);
                // Failures become a null group, which onPostExecute treats like "no result" and
                // replaces the spinner with a message.
                return null;
            }
        }

        @Override
        public void onPostExecute(ImageGroup imageGroup)
        {
            // With the context gone the outcome is dropped and no views are touched.
            if (contextRef.get() == null)
            {
                return;
            }

            OptimizeStorageCache controller = OptimizeStorageCache.getInstance();
            // A group is shown; a null result shows the no-network panel when offline and the
            // empty panel when online.
            if (imageGroup != null)
            {
                deliverResult(OptimizeImagesFragment.this, imageGroup);
            }
            else if (!ConnectivityUtils.isConnected(contextRef.get()))
            {
                showNoNetworkState();
            }
            else
            {
                showEmptyState();
            }

            // Signals a category change after every outcome that reaches this point, whether or
            // not a group was found.
            controller.notifyCategoriesChanged();
        }
    }

    /**
     * Static helpers reach the fragment's members through an explicit instance; the load task uses
     * them with OptimizeImagesFragment.this.
     */
    public static void deliverResult(OptimizeImagesFragment fragment, ImageGroup imageGroup)
    {
        fragment.showResult(imageGroup);
    }
    public static String getImageTag(OptimizeImagesFragment fragment)
    {
        return fragment.optimizationImageTag;
    }
    public static Logger getLogger(OptimizeImagesFragment fragment)
    {
        return fragment.logger;
    }
}
