/*
 * Shows every tagged person as a grid of tiles whose width is shared out from the screen width by
 * the column count for the current orientation. Each onResume calls loadPeople, which clears the
 * grid and starts a FaceTaggingTask on its own thread, unless one is still running. The task's
 * callback adds people one at a time and then sets the whole list, showing the empty view when
 * there are none. Choosing a person only sends an analytics event here; onDestroy cancels the task
 * and releases the adapter.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.FaceTaggingTask;
import com.renratro.android.obfuscated.PeopleAdapter;
import com.renratro.android.obfuscated.TaskUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Every person found by face tagging, as a grid of tiles, opened from "view all" in the explore
 * people strip. A tile opens the person's page. The list is read again each time the screen
 * comes back, so a person renamed or emptied on their page shows as they are now.
 */
public class PhotoTagActivity extends AppCompatActivity {

    public PeopleAdapter adapter;
    /**
     * Kept so a load still running is neither started twice nor left running after destroy.
     */
    public FaceTaggingTask loadTask;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_tag);

        TextView title = findViewById(R.id.activity_main_toolbar_title);
        View backButton = findViewById(R.id.toolbar_back_button);
        title.setText(R.string.explore_tag_family_friends);
        ((Toolbar.LayoutParams) title.getLayoutParams()).gravity = Gravity.START;
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        emptyView = findViewById(R.id.activity_photo_tag_empty);
        RecyclerView recyclerView = findViewById(R.id.activity_photo_tag_recycler_view);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Column counts come from resources for portrait and landscape, so the grid changes with
        // orientation.
        int columns = getResources().getInteger(landscape
                ? R.integer.explore_category_column_land : R.integer.explore_category_column_port);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        // The recycler view's 4dp padding is taken off each side before the width is shared out.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Integer division: 1080 px wide at density 2.5 gives 20 px padding, and with 3 columns
        // each tile is (1080 - 20) / 3 = 353 px.
        adapter = new PeopleAdapter(this, (getResources().getDisplayMetrics().widthPixels - padding) / columns);
        adapter.setListener(new PeopleAdapter.PersonSelectionListener() {
            @Override
            public String getScreenName() {
                return UIEventScreen.FamilyAndFriends.toString();
            }

            @Override
            public void onPersonSelected(Persona persona) {
                HashMap<String, String> properties = new HashMap<>(1);
                // The person's tag name goes with the event as its title.
                properties.put("title", persona.tagName);
                AnalyticsTracker2.trackEvent(PhotoTagActivity.this, UIEventScreen.PersonLandingPage.toString(),
                        UIEventScreen.FamilyAndFriends, properties, false);
            }
        });
        recyclerView.setAdapter(adapter);

        AnalyticsTracker2.trackScreen(this, UIEventScreen.FamilyAndFriends);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on creation, so changes made on a person's
        // page show here.
        loadPeople();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled after super.onDestroy so callbacks stop reaching the adapter, which is
        // released next.
        TaskUtils.cancel(loadTask);
        adapter.release();
    }

    public final void loadPeople() {
        // A load still pending or running is left to finish, so a quick pause and resume starts no
        // second load.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // Cleared first so people from the last load don't stay while the new one streams in.
        adapter.setPersonas(null);
        loadTask = new FaceTaggingTask(this, 0, new FaceTaggingTask.FaceTaggingCallback() {
            @Override
            public void onPersonasLoaded(List<Persona> personas) {
                adapter.setPersonas(personas);
                // The empty view is decided only on the full list, not while single people arrive.
                emptyView.setVisibility(personas.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPersonaLoaded(Persona persona) {
                adapter.addPersona(persona);
            }
        });
        // Forced, so the list is read again on each return rather than served from what was read
        // before.
        loadTask.setForceReload(true);
        // Each load gets a new single-thread executor, so it doesn't queue behind other pool work.
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }
}
