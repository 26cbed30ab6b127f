/*
 * Binds a SearchTag to a row view. bindTag stores the tag on the item view for the click listener
 * and sets the title from the tag's display name, built by buildQuery and resolveQuery. With
 * showTotal the title carries the file count in brackets; otherwise it is the trimmed name only.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.SearchTag;

/**
 * A search tag in a list: its name, and the tag itself as the view's tag, which the click
 * listener reads to know what to search for.
 */
public class SearchTagHolderBase extends RecyclerView.ViewHolder {

    public final TextView titleView;
    /**
     * Whether the title also names how many files the tag has, for rows without a count of their
     * own.
     */
    public final boolean showTotal;

    public SearchTagHolderBase(@NonNull View itemView, @Nullable View.OnClickListener itemListener, boolean showTotal) {
        super(itemView);
        this.showTotal = showTotal;
        titleView = itemView.findViewById(R.id.search_tag_title);
        itemView.setOnClickListener(itemListener);
    }

    /**
     * The tag's text as shown: trimmed, and empty for none.
     */
    @NonNull
    public String buildQuery(@Nullable String itemQuery) {
        return itemQuery == null ? "" : itemQuery.trim();
    }

    /**
     * The title for a tag, "Beach (12)" when the total is shown.
     */
    @NonNull
    public String resolveQuery(@Nullable String itemQuery, long totalCount) {
        String query = buildQuery(itemQuery);
        // A total of 0 or less adds no brackets even with showTotal, so "Beach" stays "Beach".
        return showTotal && totalCount > 0 ? query + " (" + totalCount + ")" : query;
    }

    /**
     * @param userQuery the text typed so far, which subclasses may mark in the title
     */
    public void bindTag(@NonNull SearchTag tag, @Nullable String userQuery) {
        // Overwrites the tag of a recycled view, so a click always reads the tag that is shown
        // now.
        itemView.setTag(tag);
        // userQuery is not used here, and the title is plain text.
        titleView.setText(resolveQuery(tag.displayName, tag.total));
    }
}
