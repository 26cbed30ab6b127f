/*
 * Adapter for the explore category grid, generic over the item type. A subclass can show other
 * items through the same tiles by overriding getTitle, getCount, getCover and onItemClicked, whose
 * base versions cast each item to ExploreItem. setRootItem fills the list and refreshLayout sets
 * the grid columns on the RecyclerView. Each bind reads the title, count and cover through those
 * overridable methods and sends taps to onItemClicked.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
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
 * The grid of categories under the explore tabs: one tile per category with its newest picture,
 * its name and how many files it holds. Used as is, the categories are the device folders found
 * under the device item; AlbumAdapter shows albums through the same tiles.
 */
public class ExploreCategoryAdapter<T> extends RecyclerView.Adapter<ExploreCategoryAdapter.CategoryViewHolder> {

    public final Activity activity;
    public final RecyclerView recyclerView;
    /**
     * The categories in display order.
     */
    public final List<T> items = new ArrayList<>();

    public ExploreCategoryAdapter(@NonNull Activity activity, @NonNull RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Shows the groups of the given item, for example the device item's folders. The groups are
     * copied, so the explore tree can change while the copy is shown; a later call refreshes it.
     */
    @SuppressWarnings("unchecked")
    public void setRootItem(@Nullable ExploreItem rootItem) {
        items.clear();
        // A null item, or one without sub-items, leaves the grid empty, and the grid is still
        // refreshed below.
        if (rootItem != null && rootItem.hasSubItems()) {
            for (ExploreItem group : new ArrayList<>(rootItem.groups)) {
                items.add((T) group);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Sets the column count for the current orientation and redraws every tile. Called when the
     * adapter is put on the list and after a configuration change.
     */
    public void refreshLayout() {
        // Only landscape gets the landscape column count; square and undefined orientations use
        // the portrait count.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The column counts come from integer resources, so they can differ by screen size as well
        // as by orientation.
        int columns = activity.getResources().getInteger(landscape
                ? R.integer.explore_category_column_land : R.integer.explore_category_column_port);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, columns));
        notifyDataSetChanged();
    }

    /**
     * Drops the shown categories when the screen goes away, so the tiles no longer hold on to the
     * explore data.
     */
    public void release() {
        items.clear();
    }

    public String getTitle(T item) {
        return ((ExploreItem) item).displayName;
    }

    public int getCount(T item) {
        return ((ExploreItem) item).getMediaFileCount();
    }

    /**
     * The newest file of the category, shown on its tile, or null for an empty one.
     */
    @Nullable
    public MediaFile getCover(T item) {
        return newestOf(((ExploreItem) item).getMediaFiles());
    }

    /**
     * Opens the folder with the screen a category tap leads to.
     */
    public void onItemClicked(T item) {
        ExploreItem exploreItem = (ExploreItem) item;
        Map<String, String> properties = new HashMap<>(1);
        properties.put("title", exploreItem.tagName);
        // The tag name serves both as the event name and as the title property, and the event is
        // tracked before the folder opens.
        AnalyticsTracker2.trackEvent(activity, exploreItem.tagName, UIEventScreen.ExploreCategory, properties, false);
        AppUtils.openExploreItem(activity, exploreItem, "Explore");
    }

    @Nullable
    public static MediaFile newestOf(@NonNull List<MediaFile> mediaFiles) {
        MediaFile newest = null;
        for (MediaFile mediaFile : mediaFiles) {
            // The comparison is strictly greater, so among files with the same creation date the
            // first in the list wins. Null entries are skipped, and an empty or all-null list
            // gives null. For example, dates 5, 9, 9 pick the first 9.
            if (mediaFile != null && (newest == null || mediaFile.fileCreationDate > newest.fileCreationDate)) {
                newest = mediaFile;
            }
        }
        return newest;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        T item = items.get(position);
        holder.titleView.setText(getTitle(item));
        int count = getCount(item);
        // The count is passed twice, once to select the plural form and once as the format
        // argument, so 1 and 3 each get their own wording with the number shown.
        holder.countView.setText(activity.getResources().getQuantityString(R.plurals.explore_category_item_count, count, count));
        // An empty category gives a null cover, which is passed on to the thumbnail loader as it
        // is.
        CloudMediaHelper.loadThumbnail(holder.imageView, getCover(item));
        // The listener captures the item for this position, and a later bind of the holder to
        // another position replaces it.
        holder.itemView.setOnClickListener(view -> onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView countView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.explore_category_item_image);
            titleView = itemView.findViewById(R.id.explore_category_item_title);
            countView = itemView.findViewById(R.id.explore_category_item_count);
        }
    }
}
