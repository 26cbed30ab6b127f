/*
 * A ListItem whose value is its title. createViewHolder sets this header's two listeners on a new
 * holder's views only once. Because holders are recycled, those listeners may later serve another
 * header, which is why bind writes the current header into the tags of the title, the select
 * button and the row on every bind. bind also fades the select button in or out according to the
 * controller's selection mode and picks the select or deselect label.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;

/**
 * The header row above one section of a grid, for example the photos of one day. It shows the
 * section's title and, in selection mode, a button that selects or deselects the whole section.
 *
 * The value of the row is its title, so a header is found again by building a new one with the
 * same title. The floating header pinned above the list is a HeaderItem too: bindItem points it at
 * the header of the section scrolled to.
 */
public class HeaderItem extends ListItem<HeaderItem.HeaderViewHolder> {

    /**
     * How long the select button takes to fade in or out, in milliseconds.
     */
    public static final int SELECT_BUTTON_FADE_DURATION = 300;

    /**
     * Replaced by bindItem, which keeps it equal to the inherited value.
     */
    public String text;

    /**
     * Set on the title and on the select button when the holder is made. Both find this header
     * through the tag of the view they were set on.
     */
    @Nullable
    public final View.OnClickListener clickListener;
    @Nullable
    public final View.OnClickListener selectListener;

    public HeaderItem(String text, @Nullable View.OnClickListener clickListener, @Nullable View.OnClickListener selectListener) {
        // The title is passed up as the row's value, the value bindItem later overwrites.
        super(text);
        this.text = text;
        this.clickListener = clickListener;
        this.selectListener = selectListener;
    }

    /**
     * Makes this header show the section of another header row, so one floating header can stand
     * for whichever section is at the top of the list.
     */
    public void bindItem(ListItem item) {
        // The item's value must be a String or null; any other value throws ClassCastException on
        // the next line.
        value = item.getValue();
        text = (String) value;
    }

    @Override
    public int getLayoutId() {
        return R.layout.media_section_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View itemView, GalleryController controller) {
        HeaderViewHolder holder = new HeaderViewHolder(itemView);
        // These listeners stay with the holder when it is rebound to another header; they find the
        // header they act on from the view's tag.
        holder.title.setOnClickListener(clickListener);
        holder.selectButton.setOnClickListener(selectListener);
        return holder;
    }

    /**
     * Shows the title, and the select button while the grid is in selection mode. The button says
     * deselect when the whole section is selected.
     */
    @Override
    public void bind(HeaderViewHolder holder, int position, GalleryController controller) {
        // Both branches run on every bind, so a rebound holder shows the button according to the
        // current mode, whatever state it had before.
        if (controller.isSelectionMode()) {
            SelectionTracker.show(holder.selectButton, SELECT_BUTTON_FADE_DURATION);
        } else {
            SelectionTracker.hide(holder.selectButton, SELECT_BUTTON_FADE_DURATION);
        }

        // Outside selection mode the label is always select, even for a section the controller
        // counts as selected. Selection is looked up by this header item.
        holder.selectButton.setText(controller.isSelectionMode() && controller.isSelected(this) ?
                R.string.media_thumbnail_deselect : R.string.media_thumbnail_select);
        holder.title.setText(text);

        // The click listeners read the header back from these tags.
        holder.selectButton.setTag(this);
        holder.title.setTag(this);
        // The row view is tagged too, so code that holds only the row can reach the header.
        holder.itemView.setTag(this);
    }

    /**
     * The views of one header: the title, the select button and the line under them.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView selectButton;
        /**
         * bind leaves the divider as the layout sets it.
         */
        public final View divider;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.media_section_header_title);
            selectButton = itemView.findViewById(R.id.media_section_header_select);
            divider = itemView.findViewById(R.id.media_section_header_divider);
        }
    }
}
