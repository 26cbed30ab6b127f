/*
 * Shows the storage screen as a list driven by OptimizeStorageAdapter, filled from the shared
 * OptimizeStorageCache singleton. onCreate shows loading placeholders, registers the activity as
 * an Observer of the cache, and starts PrefetchTask, which fills the cache on a pool thread and
 * then notifies. Each notification, from any thread, is moved to the main thread and handled by
 * showCache, which turns the cache's groups into options or an empty state. The observer is
 * removed in onDestroy, so the singleton stops referencing the activity.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.ui.adapter.OptimizeStorageAdapter;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.ImageGroup;
import com.renratro.android.obfuscated.OptimizeDataPrefetcher;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The storage screen (OptimizeStorage), opened from the account screen's storage section: the
 * free-up card with what freeing up space would remove from the phone, then one option per
 * optimisation category the server found. Both come from OptimizeStorageCache, which
 * OptimizeDataPrefetcher fills; the screen follows the cache as it changes.
 */
public class OptimizeStorageActivity extends AppCompatActivity implements Observer {

    /**
     * Static so the static PrefetchTask can log without holding an activity.
     */
    public static final Logger logger = LoggerFactory.getLogger(OptimizeStorageActivity.class);

    public OptimizeStorageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_storage);

        ((TextView) findViewById(R.id.activity_main_toolbar_title)).setText(R.string.settings_storage);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);
        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        View backButton = findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> finish());

        // The free-up card starts in its loading form and one loading placeholder option fills the
        // list until showCache replaces them.
        adapter = new OptimizeStorageAdapter(this);
        adapter.startFreeUpSpaceLoad();
        adapter.addLoadingOptions(1);
        RecyclerView list = findViewById(R.id.activity_optimize_storage_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // Registered before the task starts, so the task's notification cannot come before the
        // screen is listening.
        OptimizeStorageCache.getInstance().addObserver(this);
        // The task only gets the application context, since it may outlive this screen.
        new PrefetchTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.OptimizeStorage);
    }

    @Override
    public void onDestroy() {
        OptimizeStorageCache.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observers are called on whichever thread notifies, so drawing is moved to the main
        // thread.
        runOnUiThread(this::showCache);
    }

    /**
     * The free-up counts once they are in, and one option per category that still holds files;
     * with none, the message that there is nothing (or nothing more) to clean up.
     */
    public final void showCache() {
        OptimizeStorageCache cache = OptimizeStorageCache.getInstance();
        // A posted runnable can arrive after destruction; while the cache is still loading, the
        // next notification redraws instead.
        if (isDestroyed() || cache.isInProgress()) {
            return;
        }
        if (cache.getFreeUpStats() != null) {
            adapter.refreshFreeUpSpace();
        }
        adapter.removeLoadingOptions();
        List<ImageGroup> groups = cache.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            ImageGroup group = groups.get(i);
            // A category now empty loses any option already shown for its tag, matched by tag
            // name.
            if (group.getCount() == 0) {
                adapter.removeCategoryOption(group.getTagName());
                continue;
            }
            OptimizeStorageAdapter.CleanUpOption option = new OptimizeStorageAdapter.CleanUpOption();
            option.type = OptimizeStorageAdapter.CleanUpOption.Type.CATEGORIES;
            option.optionData = group;
            option.title = group.getDisplayName();
            option.tag = group.getTagName();
            // Ids follow the group's position, so the first group gets 3 and the third gets 5; a
            // group moving in the list gets a new id.
            option.stableId = 3 + i;
            adapter.addOrReplaceOption(option);
        }
        if (adapter.getOptionCount() == 0) {
            // With no options, the state depends on whether the cache reports its data as loaded,
            // so a finished load with no categories shows differently from one not yet done.
            adapter.setDisplayState(cache.isDataLoaded() ? 2 : 1);
        } else {
            adapter.resetDisplayState();
        }
    }

    /**
     * Counts what can be freed and asks the server for the categories; the cache then tells the
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    public static class PrefetchTask extends AsyncTask<Void, Void, Void> {
        public final Context context;

        public PrefetchTask(Context context) {
            this.context = context;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Free space is counted before the categories are fetched; an exception in the
                // first skips the second, and either is only logged.
                OptimizeDataPrefetcher.prefetchFreeSpace(context, false, null);
                OptimizeDataPrefetcher.prefetchOptimizeImages(context);
            } catch (Exception e) {
                logger.error("Unable to load the storage categories", e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread whether or not the prefetch threw, so observers are always
            // told once the task ends.
            OptimizeStorageCache.getInstance().notifyCategoriesChanged();
        }
    }
}
