/*
 * A card that switches among a loading layout, a photo layout and a message layout, and each show
 * method makes exactly one of them visible. initViews, run by every constructor, inflates the card
 * and keeps the layouts, the slot container and an image loader. showImages fills in the title,
 * the formatted size and the plural count. It then walks the fixed image slots in the layout,
 * loading a photo into each slot that has one and hiding the rest.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.GridLayoutHelper;
import com.renratro.android.obfuscated.SystemServiceProvider;

import java.util.List;

/**
 * Card of one storage optimisation category, such as blurry photos. It shows exactly one of three
 * states: loading, the category with its first photos, size and count, or a message once the
 * category has no photos left.
 */
public class CleanUpOptionCardView extends CardView
{
    public View loadingLayout;

    public View imagesLayout;

    public View messageLayout;

    public ViewGroup imagesContainer;

    /**
     * One loader per card, cleared before each new set of photos is loaded.
     */
    public GridLayoutHelper imageLoader;

    public CleanUpOptionCardView(Context context)
    {
        super(context);
        initViews();
    }

    public CleanUpOptionCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public CleanUpOptionCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor, so the three state layouts always exist before any show
     * method runs.
     */
    public final void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to the card itself, so the lookups that follow find the inflated
        // children.
        inflater.inflate(R.layout.clean_up_option_card_view, this, true);

        loadingLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_loading_layout);
        imagesLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_images_layout);
        messageLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_message_layout);
        imagesContainer = findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_images);
        imageLoader = new GridLayoutHelper(getContext());
    }

    public void showLoading()
    {
        // Every show method sets all three layouts, so the card shows the right state whatever
        // state it was in before.
        loadingLayout.setVisibility(VISIBLE);
        imagesLayout.setVisibility(GONE);
        messageLayout.setVisibility(GONE);
    }

    public void showMessage(@NonNull String message)
    {
        loadingLayout.setVisibility(GONE);
        imagesLayout.setVisibility(GONE);
        messageLayout.setVisibility(VISIBLE);

        // Looked up on every call rather than kept in a field.
        TextView messageText = (TextView) messageLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_message);
        messageText.setText(message);
    }

    /**
     * Shows the category's title, the size its photos take and their count, with the given photos
     * in the card's image slots; slots beyond the photos stay hidden.
     */
    public void showImages(@NonNull Context context, String title, long size, @NonNull List<MediaFile> images, int count)
    {
        loadingLayout.setVisibility(GONE);
        imagesLayout.setVisibility(VISIBLE);
        messageLayout.setVisibility(GONE);

        ((TextView) imagesLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_title)).setText(title);
        ((TextView) imagesLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_size))
                .setText(AppUtils.formatFileSize(context, size));
        ((TextView) imagesLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_option_count))
                .setText(context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.R.plurals.clean_up_option_photo_count, count, count));

        imageLoader.clear();
        // The loop runs over the slots, not the photos. With 4 slots and 6 photos, the first 4 are
        // shown and 2 are left out; with 2 photos, slots 2 and 3 are hidden.
        for (int i = 0; i < imagesContainer.getChildCount(); i++)
        {
            // Every child of the container is taken to be an ImageView; any other child would
            // throw ClassCastException.
            ImageView slot = (ImageView) imagesContainer.getChildAt(i);
            if (i < images.size())
            {
                slot.setVisibility(VISIBLE);
                imageLoader.load(images.get(i), slot);
            }
            else
            {
                // INVISIBLE keeps the slot's space, so the shown photos stay where they are.
                slot.setVisibility(INVISIBLE);
            }
        }
    }
}
