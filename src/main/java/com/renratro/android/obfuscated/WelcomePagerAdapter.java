/*
 * Shows one page per entry of three parallel resource arrays. onCreateViewHolder builds each page
 * in code, a full-size picture under a bottom message, and keeps both views in a PageHolder.
 * onBindViewHolder then fills them from the arrays at the page's position. The page count follows
 * messageIds alone.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The pages of the welcome screen's pager: each one a picture filling the page, with its message
 * over the lower part in the page's colour.
 */
public class WelcomePagerAdapter extends RecyclerView.Adapter<WelcomePagerAdapter.PageHolder> {

    /**
     * Space between the message and the page's edges, in dp.
     */
    public static final int MESSAGE_MARGIN_DP = 32;
    /**
     * Scaled with the user's font size setting, as sp units are.
     */
    public static final float MESSAGE_TEXT_SIZE_SP = 20f;

    /**
     * Used to resolve colour resources when binding; the page views themselves are built from the
     * parent's context.
     */
    public final Context context;
    public final int[] messageIds;
    public final int[] colorIds;
    public final int[] pictureIds;

    /**
     * The three arrays are read in parallel, one entry per page, so they must be of the same
     * length: string resources for the messages, colour resources for their text, and drawables
     * for the pictures.
     */
    public WelcomePagerAdapter(@NonNull Context context, @NonNull int[] messageIds, @NonNull int[] colorIds,
                               @NonNull int[] pictureIds) {
        this.context = context;
        this.messageIds = messageIds;
        this.colorIds = colorIds;
        this.pictureIds = pictureIds;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 requires every page to fill the pager.
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView picture = new ImageView(parent.getContext());
        // Fills the page and crops whatever sticks out, keeping the picture's aspect ratio.
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(picture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView message = new TextView(parent.getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, MESSAGE_TEXT_SIZE_SP);
        // Converted to pixels once for each page built.
        int margin = AppUtils.dpToPx(parent.getContext(), MESSAGE_MARGIN_DP);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The same margin on all four sides, so the text wraps within the page width minus two
        // margins.
        messageParams.setMargins(margin, margin, margin, margin);
        page.addView(message, messageParams);

        // The holder keeps the two child views, so binding needs no view lookups.
        return new PageHolder(page, picture, message);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // A recycled page gets all three values again, so nothing from its previous position
        // remains.
        holder.picture.setImageResource(pictureIds[position]);
        holder.message.setText(messageIds[position]);
        // setTextColor takes a colour value, so the resource id is resolved against the context
        // first.
        holder.message.setTextColor(ContextCompat.getColor(context, colorIds[position]));
    }

    @Override
    public int getItemCount() {
        // Only messageIds sets the count. If colorIds or pictureIds is shorter, binding a page
        // past its end throws ArrayIndexOutOfBoundsException.
        return messageIds.length;
    }

    public static class PageHolder extends RecyclerView.ViewHolder {

        public final ImageView picture;
        public final TextView message;

        public PageHolder(@NonNull FrameLayout page, @NonNull ImageView picture, @NonNull TextView message) {
            // The page is the holder's item view.
            super(page);
            this.picture = picture;
            this.message = message;
        }
    }
}
