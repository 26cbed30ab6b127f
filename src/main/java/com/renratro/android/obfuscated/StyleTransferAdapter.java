/*
 * Shows the styles of one StyleTransfer as a single-selection grid with a full-width header row,
 * built on the GalleryController item list. The constructor sizes the grid from orientation and
 * display width. Attaching to a RecyclerView installs the grid layout and spacing, appends the
 * header and selects the first style. Loaded styles are wrapped as StyleItem entries. A click on a
 * view tagged with a style moves the selection, rebinds the old and new cells and reports the
 * choice to the StyleSelectionListener.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;

import java.util.List;

/**
 * This class displays the Style Transfer styles in a grid below a header.
 */
public class StyleTransferAdapter extends GalleryController<StyleTransfer.Style, StyleItem.StyleViewHolder>
        implements View.OnClickListener {
    public final StyleTransfer transfer;
    public final StyleSelectionListener listener;
    /**
     * Null until the adapter is attached, then always one of transfer.styles; compared by
     * reference, not equals.
     */
    public StyleTransfer.Style selectedStyle;
    /**
     * spanCount and itemWidth are written only by updateSpanCount.
     */
    public int spanCount;
    public int itemWidth;
    /**
     * Set only by updateRemainingSpace; zero until that is called.
     */
    public int remainingSpace;
    /**
     * Stays null until onAttachedToRecyclerView, so updateSpanCount skips the layout manager
     * update when called from the constructor.
     */
    public RecyclerView recyclerView = null;
    public final StyleHeaderItem headerItem;

    public StyleTransferAdapter(@NonNull Activity activity,
                                @NonNull StyleTransfer styles,
                                @NonNull StyleSelectionListener listener) {
        super(activity);
        this.transfer = styles;
        this.listener = listener;
        this.headerItem = new StyleHeaderItem(activity.getString(R.string.style_transfer_item_header_text));
        // Must come after super(activity), because updateSpanCount reads activity.
        updateSpanCount();
    }

    /**
     * This method get the height of the header.
     *
     * @return the height of the header.
     */
    public int getHeaderHeight() {
        // Reports 0 until the header has been bound, since StyleHeaderItem records its view height
        // only in bind.
        return headerItem == null ? 0 : headerItem.height;
    }

    /**
     * This method get width of each item.
     *
     * @return the width of each item.
     */
    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * This method get the space that remains besides the header and the given height.
     *
     * @return the remaining space.
     */
    public int getRemainingSpace() {
        return remainingSpace;
    }

    /**
     * This method get the selected style.
     *
     * @return the selected style.
     */
    public StyleTransfer.Style getSelectedStyle() {
        return selectedStyle;
    }

    @Override
    public void onItemsLoaded(List<StyleTransfer.Style> items) {
        // The count passed on covers only the loaded styles, not the header row.
        addItems(items);
        for (MultiSelectListener listener : multiSelectListeners) {
            listener.onItemCountChanged(items.size());
        }
    }

    /**
     * This method update the space that remains besides the header and the given height.
     *
     * @param screenHeight the height to subtract from the screen size.
     */
    public void updateRemainingSpace(int screenHeight) {
        int headerHeight = getHeaderHeight();
        // Picks widthPixels in landscape and heightPixels in portrait. For example, 2000 - 800 -
        // 100 - 3*8 = 1076 if spacing were 8.
        int screenWidth = AppResetter.isLandscape((Context) activity) ?
                activity.getResources().getDisplayMetrics().widthPixels :
                activity.getResources().getDisplayMetrics().heightPixels;
        remainingSpace = screenWidth - screenHeight - headerHeight - (GalleryController.spacing * 3);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The decoration below adds spacing on every side of each cell. Negative padding of one
        // spacing on the left, right and bottom cancels the outer gap there, and the clipping
        // calls after it let cells draw into that area.
        recyclerView.setPadding(-GalleryController.spacing, 0,
                -GalleryController.spacing, -GalleryController.spacing);
        GridLayoutManager manager = new GridLayoutManager(activity, spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Style items take one cell, the header takes the full row.
                return items.get(position) instanceof StyleItem ? 1 : getSpanCount();
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int px = GalleryController.spacing;
                outRect.set(px, px, px, px);
            }
        });

        // items.add appends, so the header lands after any styles already added.
        items.add(headerItem);
        notifyDataSetChanged();
        // Requires at least one style, otherwise List.get(0) throws. The listener hears the
        // default choice at once.
        selectedStyle = transfer.styles.get(0);
        listener.onStyleSelected(selectedStyle);
    }

    @Override
    public void onClick(View view) {
        StyleTransfer.Style style = (StyleTransfer.Style) view.getTag();
        // A repeat click on the selected style returns early, so nothing is rebound and the
        // listener is not called again.
        if (selectedStyle == style) {
            return;
        }
        StyleTransfer.Style oldSelection = selectedStyle;
        selectedStyle = style;
        // oldSelection is null only if a click arrives before attachment.
        if (oldSelection != null) {
            notifyStyleChanged(oldSelection);
        }
        notifyStyleChanged(selectedStyle);
        listener.onStyleSelected(selectedStyle);
    }

    @Override
    public void updateSpanCount() {
        spanCount = AppResetter.isLandscape((Context) activity)
                ? GalleryController.landscapeSpanCounts[index]
                : GalleryController.portraitSpanCounts[index];
        // Splits the display width into spanCount cells with spanCount + 1 gaps, using integer
        // division. For example, (1080 - 4*8) / 3 = 349 when width is 1080, spanCount is 3 and
        // spacing is 8.
        itemWidth = (activity.getResources().getDisplayMetrics().widthPixels -
                (spanCount + 1) * GalleryController.spacing) / spanCount;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    public int getSpanCount() {
        return this.spanCount;
    }

    @Override
    @NonNull
    public List<StyleTransfer.Style> loadItems(@NonNull Context context) {
        // Returns the transfer's own list object.
        return this.transfer.styles;
    }

    @Override
    public void addItems(@NonNull List<StyleTransfer.Style> items) {
        for (StyleTransfer.Style style : items) {
            // Each StyleItem gets this adapter, which lets its view route clicks to onClick.
            this.items.add(new StyleItem(style, this.transfer, this));
        }
        notifyDataSetChanged();
    }

    @Override
    public String getHeaderTitle(int item) {
        // Ignores the position, because there is only one header.
        return (String) headerItem.getValue();
    }

    @Override
    public List<ListItem> getListItems(int i) {
        return null;
    }

    @Override
    public void onZoomLevelChanged(int item) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onItemsAdded(List<StyleTransfer.Style> items) {
    }

    @Override
    public void onItemsRemoved(List<StyleTransfer.Style> items) {
        return;
    }

    /**
     * This method notify style change via index of style.
     *
     * @param style the item style.
     */
    public final void notifyStyleChanged(StyleTransfer.Style style) {
        // Searches by reference. A style not in transfer.styles triggers no notification.
        int count = transfer.styles.size();
        for (int index = 0; index < count; index++) {
            if (transfer.styles.get(index) == style) {
                // The header occupies the first position.
                notifyItemChanged(1 + index);
                return;
            }
        }
    }

    /**
     * This class represent header item.
     */
    public static class StyleHeaderItem extends HeaderItem {
        /**
         * Holds the header view height as it was at the last bind.
         */
        public int height = 0;

        /**
         * Private, so only the enclosing adapter creates headers.
         */
        private StyleHeaderItem(String title) {
            super(title, null, null);
        }

        @Override
        public void bind(HeaderItem.HeaderViewHolder holder,
                         int position,
                         GalleryController controller) {
            height = holder.itemView.getHeight();
            // Hides the divider on each bind, so the header never shows one.
            holder.divider.setVisibility(View.GONE);
            holder.title.setText(controller.getHeaderTitle(position));
        }
    }

    /**
     * This class is responsible to select a style.
     */
    public interface StyleSelectionListener {
        void onStyleSelected(StyleTransfer.Style style);
    }
}
