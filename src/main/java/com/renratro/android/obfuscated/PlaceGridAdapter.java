/*
 * Adapts a places explore item to a grid of category tiles, relying on the base category adapter
 * to turn the root item into rows. getItemCount caps how many tiles the grid asks for. A tap
 * notifies the optional listener first, then opens the place with the listener's screen name for
 * analytics.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.model.ExploreItem;

/**
 * The places of a search result as category tiles, at most maxItems of them. The screen sets the
 * layout manager; refresh only redraws, so a changed column count shows at once.
 */
public class PlaceGridAdapter extends ExploreCategoryAdapter<ExploreItem> {

    /**
     * 0 shows every place.
     */
    public int maxItems;
    @Nullable
    public PlaceSelectionListener listener;

    public PlaceGridAdapter(@NonNull Activity activity, @NonNull RecyclerView recyclerView, @Nullable ExploreItem placesItem) {
        super(activity, recyclerView);
        setRootItem(placesItem);
    }

    public void setListener(@Nullable PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next refresh, since it only changes the count that RecyclerView reads.
     */
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    /**
     * Shows the groups of a places result, one per place.
     */
    public void setExploreItem(@Nullable ExploreItem placesItem) {
        setRootItem(placesItem);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With maxItems 6 and 10 places, 6 tiles show; with maxItems 0 or below, all 10 show.
        return maxItems > 0 ? Math.min(items.size(), maxItems) : items.size();
    }

    @Override
    public void onItemClicked(ExploreItem place) {
        // Without a listener the place still opens, with a null source.
        String source = null;
        if (listener != null) {
            listener.onPlaceSelected(place);
            source = listener.getScreenName();
        }
        AppUtils.openExploreItem(activity, place, source);
    }

    public interface PlaceSelectionListener {
        /**
         * The screen the place is opened from, sent with its analytics.
         */
        String getScreenName();

        void onPlaceSelected(ExploreItem place);
    }
}
