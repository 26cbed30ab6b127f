/*
 * A ListItem for one group row of similar images, meant to run with an OptimizeStorageAdapter as
 * its controller; both methods cast to it and throw ClassCastException otherwise. createViewHolder
 * builds the row's views and wires the select-all and keep-all clicks to the adapter once. bind
 * then lets the adapter fill the header for the position. It tags the keep-all button with the
 * holder and shows that button only when the adapter shows headers. Last, it builds and binds a
 * fresh SimilarImagesHolder for the group's images.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;

/**
 * One row of the similar photos screen: a group of files that look alike, under a header with
 * the group's size, a select-all toggle and a keep-all button. The row holds no value of its own;
 * the adapter keeps the group's files at the row's position.
 */
public class GroupItemHolder extends ListItem<GroupItemHolder.GroupHeaderHolder>
{
    public GroupItemHolder()
    {
        super(null);
    }

    @Override
    public int getLayoutId()
    {
        return com.renratro.android.mediabackup.vault.cricket.R.layout.similar_images_group_item;
    }

    @Override
    public GroupHeaderHolder createViewHolder(View itemView, GalleryController controller)
    {
        return new GroupHeaderHolder(itemView, (OptimizeStorageAdapter) controller);
    }

    @Override
    public void bind(GroupHeaderHolder holder, int position, GalleryController controller)
    {
        OptimizeStorageAdapter adapter = (OptimizeStorageAdapter) controller;
        // The adapter writes the group's name and select-all text for this position.
        adapter.bindHeader(holder.nameText, holder.selectAllText, position);
        // The keep-all button finds its group through the holder it carries.
        holder.keepAllButton.setTag(holder);
        // GONE rather than INVISIBLE, so the button takes no room when headers are hidden.
        holder.keepAllButton.setVisibility(adapter.isShowHeaders() ? View.VISIBLE : View.GONE);
        // Each bind replaces the SimilarImagesHolder that a recycled holder carried from its
        // earlier position before filling the new one.
        holder.similarImages = adapter.createSelectionHolder(holder, position);
        holder.similarImages.bind();
    }

    /**
     * The views of one group row.
     */
    public static class GroupHeaderHolder extends RecyclerView.ViewHolder
    {
        public final TextView nameText;
        public final TextView selectAllText;
        public final Button keepAllButton;
        public final GridLayout imagesGrid;
        /**
         * Null until the holder's first bind.
         */
        @Nullable
        public SimilarImagesHolder similarImages;

        public GroupHeaderHolder(@NonNull View itemView, @NonNull OptimizeStorageAdapter adapter)
        {
            super(itemView);
            nameText = itemView.findViewById(R.id.similar_images_group_name);
            selectAllText = itemView.findViewById(R.id.similar_images_group_select_all);
            keepAllButton = itemView.findViewById(R.id.similar_images_group_keep_all);
            imagesGrid = itemView.findViewById(R.id.similar_images_group_grid);
            // Set once per holder; the lambda passes the holder itself, so the click acts on
            // whichever group it is bound to at the time.
            selectAllText.setOnClickListener(view -> adapter.toggleSelectAll(this));
            // The adapter receives only the button and reaches the holder through the tag that
            // bind sets.
            keepAllButton.setOnClickListener(view -> adapter.keepAllGroup((Button) view));
        }
    }
}
