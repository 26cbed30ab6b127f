package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.ExploreCategoryAdapter;
import com.renratro.android.obfuscated.ExploreSettings;

import java.util.HashMap;

/**
 * The groups of one explore tag, for example each place under places, as a grid of category
 * tiles; a tile opens its group's files. The tag is handed over through setExploreItem before the
 * screen starts, as with ExploreItemActivity, and is cleared when the screen goes away, unless a
 * configuration change recreates it.
 */
public class ExploreGroupActivity extends AppCompatActivity {

    public static ExploreItem exploreItem;

    public ExploreCategoryAdapter<ExploreItem> adapter;

    public static void setExploreItem(ExploreItem exploreItem) {
        ExploreGroupActivity.exploreItem = exploreItem;
    }

    public static ExploreItem getExploreItem() {
        return exploreItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (exploreItem == null) {
            throw new IllegalStateException("call ExploreGroupActivity.setExploreItem first!");
        }
        setContentView(R.layout.activity_explore_group);

        TextView title = findViewById(R.id.activity_main_toolbar_title);
        View backButton = findViewById(R.id.toolbar_back_button);
        title.setText(exploreItem.displayName);
        ((Toolbar.LayoutParams) title.getLayoutParams()).gravity = Gravity.START;
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.activity_explore_group_recycler_view);
        adapter = new ExploreCategoryAdapter<>(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.refreshLayout();

        HashMap<String, String> properties = new HashMap<>(2);
        properties.put("exploreType", exploreItem.tagName);
        String source = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        properties.put("source", source == null ? "Explore" : source);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.ExploreSubCategory, properties);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same shared flag as the other explore screens closes this one too.
        if (ExploreSettings.getInstance().getEnabled()) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, since a group emptied meanwhile is pruned from the tag.
        adapter.setRootItem(exploreItem);
        if (adapter.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.release();
        if (!isChangingConfigurations()) {
            setExploreItem(null);
        }
    }
}
