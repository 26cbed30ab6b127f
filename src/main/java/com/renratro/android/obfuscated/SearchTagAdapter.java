/*
 * Holds a list of ExploreItem tags and shows them either as chips or as full rows, chosen by
 * horizontal when each row view is inflated. When fullList is false, getItemCount is capped at
 * MAX_SUGGESTIONS. Every item is read as a SearchTag when it is bound. attachTo swaps this adapter
 * and its own layout manager onto a shared RecyclerView. In full rows, SearchTagHolderBase binds
 * the title first, then the keyword is marked in it, and the file count goes in a separate view.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.SearchTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags offered under the search bar: a row of chips with the most used tags, or, while the
 * user types, a list of the matching tags with the typed text marked and the number of files of
 * each. The two adapters take turns on one list, each bringing its own layout manager.
 *
 * The full list's rows are bound here; SearchTagViewHolder does the same but is built with the
 * vendored image loader, which this screen does not otherwise need.
 */
public class SearchTagAdapter extends RecyclerView.Adapter<SearchTagHolderBase> {

    /**
     * The most chips shown when only suggestions are asked for.
     */
    public static final int MAX_SUGGESTIONS = 10;

    public final Context context;
    /**
     * Owned by this adapter and put on the list together with it in attachTo.
     */
    public final RecyclerView.LayoutManager layoutManager;
    public final List<ExploreItem> items = new ArrayList<>();
    @Nullable
    public String keyword;
    public boolean horizontal;
    public boolean fullList;
    @Nullable
    public View.OnClickListener tagClickListener;

    public SearchTagAdapter(@NonNull Context context, @Nullable List<ExploreItem> items, @Nullable String keyword,
                            @NonNull RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.keyword = keyword;
        if (items != null) {
            // The references are copied into the adapter's own list, so later changes to the
            // caller's list are not seen.
            this.items.addAll(items);
        }
    }

    public void setHorizontal(boolean horizontal) {
        // Read only when rows are created, so it must be set before the list inflates any.
        // Changing it does not redraw existing rows.
        this.horizontal = horizontal;
    }

    /**
     * With false, only the first MAX_SUGGESTIONS tags are shown.
     */
    public void setFullList(boolean fullList) {
        // Does not notify the list. setItems sets this flag as well and does notify.
        this.fullList = fullList;
    }

    /**
     * Told of every tap on a tag; the tapped view's tag is the SearchTag.
     */
    public void setOnTagClickListener(@Nullable View.OnClickListener tagClickListener) {
        // Handed to holders as they are created, so holders that already exist keep the listener
        // they had.
        this.tagClickListener = tagClickListener;
    }

    /**
     * The typed text, marked in the full list's titles.
     */
    public void setKeyword(@Nullable String keyword) {
        // Read at bind time; rows already bound keep their old marks until they are bound again.
        this.keyword = keyword;
    }

    public void setItems(@Nullable List<ExploreItem> newItems, boolean fullList) {
        this.fullList = fullList;
        items.clear();
        if (newItems != null) {
            for (ExploreItem item : newItems) {
                // Only SearchTag entries are kept, since onBindViewHolder casts every item to
                // SearchTag.
                if (item instanceof SearchTag) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts this adapter and its layout manager on the list, in place of the other one.
     */
    public void attachTo(@NonNull RecyclerView recyclerView) {
        // Returning early keeps the list from being reset when this adapter is already on it.
        if (recyclerView.getAdapter() == this) {
            return;
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Nullable
    public ExploreItem getItem(int position) {
        // Out-of-range positions, including those past the MAX_SUGGESTIONS cap, give null instead
        // of throwing.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Example: 25 tags show 10 as suggestions and all 25 as the full list.
        return fullList ? items.size() : Math.min(items.size(), MAX_SUGGESTIONS);
    }

    @NonNull
    @Override
    public SearchTagHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(horizontal ? R.layout.search_tag_chip : R.layout.search_tag_item, parent, false);
        // showTotal is false here: full rows show the count in their own view, and chips show
        // none.
        return new SearchTagHolderBase(view, tagClickListener, false);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchTagHolderBase holder, int position) {
        SearchTag tag = (SearchTag) items.get(position);
        holder.bindTag(tag, keyword);
        if (horizontal) {
            return;
        }
        // Only the full row layout has a total view; chips returned above.
        TextView totalView = holder.itemView.findViewById(R.id.explore_item_total);
        totalView.setText(String.valueOf(tag.total));
        // Runs after bindTag, since the highlighter reads the title text bindTag set and replaces
        // it with a marked copy.
        if (!TextUtils.isEmpty(keyword)) {
            SearchHighlighter highlighter = new SearchHighlighter(context, holder.titleView);
            highlighter.setHighlight(keyword, Typeface.BOLD);
            highlighter.apply();
        }
    }
}
