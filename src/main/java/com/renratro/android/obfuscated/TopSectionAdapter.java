/*
 * Horizontal RecyclerView adapter for the explore tab's tag tiles. The constructor wires the
 * adapter to the given RecyclerView, setItems replaces the list and hides the view when it is
 * empty, and release detaches it. Each bound tile shows a tag's name, the file count from
 * getMediaFiles and the newest file's thumbnail. It also gets a tap handler that logs an analytics
 * event and opens the tag. Tile widths come from getTileWidth when the holder is created.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strip at the top of the explore tab: one tile for each tag the server found, such as
 * selfies, videos or places, with its newest picture and how many files it holds. A tap opens the
 * tag, or its groups when it has some.
 */
public class TopSectionAdapter extends RecyclerView.Adapter<ExploreCategoryAdapter.CategoryViewHolder> {

    public final Context context;
    public final RecyclerView recyclerView;
    public final List<ExploreItem> items = new ArrayList<>();

    public TopSectionAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter attaches itself here, so callers only construct it and call setItems.
        recyclerView.setAdapter(this);
    }

    /**
     * Shows a copy of the given tags, so the explore tree can change while it is shown.
     */
    public void setItems(@Nullable List<ExploreItem> topItems) {
        items.clear();
        if (topItems != null) {
            items.addAll(new ArrayList<>(topItems));
        }
        notifyDataSetChanged();
        // GONE when there are no tags, so the strip takes no space; for example, a null list hides
        // it.
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops the tags once the screen is gone.
     */
    public void release() {
        items.clear();
        // Detaching the adapter unbinds it from the RecyclerView after the list has been emptied.
        recyclerView.setAdapter(null);
    }

    /**
     * The tile width: the screen shared out over the configured columns, with the grid padding
     * between them.
     */
    public final int getTileWidth() {
        Resources resources = context.getResources();
        boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int columns = resources.getInteger(landscape
                ? R.integer.explore_top_section_default_column_land : R.integer.explore_top_section_default_column_port);
        int padding = resources.getDimensionPixelSize(R.dimen.explore_grid_view_padding);
        // There are columns + 1 gaps of padding: one at each edge and one between each pair of
        // tiles. For example, 1080 px wide, 3 columns and 12 px padding give (1080 - 48) / 3 = 344
        // px; integer division drops any remainder.
        return (resources.getDisplayMetrics().widthPixels - (columns + 1) * padding) / columns;
    }

    /**
     * A tag with groups counts the files of all its groups; its picture is the newest of them.
     */
    @NonNull
    public static List<MediaFile> getMediaFiles(@NonNull ExploreItem item) {
        if (!item.hasSubItems()) {
            // Without groups, the item's own list is returned as it is, not a new list.
            return item.getMediaFiles();
        }
        List<MediaFile> mediaFiles = new ArrayList<>();
        // Iterates a snapshot of the groups, so the loop does not see groups added or removed
        // meanwhile.
        for (ExploreItem group : new ArrayList<>(item.groups)) {
            mediaFiles.addAll(group.getMediaFiles());
        }
        return mediaFiles;
    }

    @NonNull
    @Override
    public ExploreCategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_category_item, parent, false);
        // Set on creation only, so every tile uses the width computed when its holder was made.
        view.getLayoutParams().width = getTileWidth();
        return new ExploreCategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreCategoryAdapter.CategoryViewHolder holder, int position) {
        ExploreItem item = items.get(position);
        List<MediaFile> mediaFiles = getMediaFiles(item);
        holder.titleView.setText(item.displayName);
        holder.countView.setText(context.getResources().getQuantityString(R.plurals.explore_category_item_count,
                mediaFiles.size(), mediaFiles.size()));
        CloudMediaHelper.loadThumbnail(holder.imageView, ExploreCategoryAdapter.newestOf(mediaFiles));
        // Set on every bind, so a recycled holder opens the item at its current position.
        holder.itemView.setOnClickListener(view -> {
            Map<String, String> properties = new HashMap<>(1);
            properties.put("title", item.tagName);
            // The tag name serves as both the event name and the title property.
            AnalyticsTracker2.trackEvent(context, item.tagName, UIEventScreen.ExploreCategory, properties, false);
            AppUtils.openExploreItem(context, item, "Explore");
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
