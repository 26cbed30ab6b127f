/*
 * A card that shows exactly one of three child layouts at a time: loading, a formatted space
 * amount, or an empty-state message. Every constructor calls initViews, which inflates the card
 * and fills the three fields, so initViews must finish before any show method runs. Each show
 * method sets the visibility of all three layouts, so the methods can be called in any order.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.SystemServiceProvider;

public class FreeUpSpaceCardView extends CardView
{
    public View spaceLayout;

    public View loadingLayout;

    public View emptyStateLayout;

    public FreeUpSpaceCardView(Context context)
    {
        super(context);
        initViews();
    }

    public FreeUpSpaceCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public FreeUpSpaceCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Declared final, so a subclass cannot replace what the constructors run.
     */
    public final void initViews()
    {
        LayoutInflater inflater = (LayoutInflater)SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of the card.
        inflater.inflate(R.layout.free_up_space_card_view, this, true);

        spaceLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.space_layout);
        loadingLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.loading_layout);
        emptyStateLayout = findViewById(com.renratro.android.mediabackup.vault.R.id.empty_state_layout);
    }

    public void showLoading()
    {
        spaceLayout.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        emptyStateLayout.setVisibility(GONE);
    }

    public void showSpace(@NonNull Context context, long space)
    {
        spaceLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        emptyStateLayout.setVisibility(GONE);

        TextView spaceText = (TextView)spaceLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.space_text);
        TextView unitText = (TextView)spaceLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.unit_text);
        // space is passed unchanged to setFileSizeText together with both text views, which fill
        // the number and unit lines.
        AppUtils.setFileSizeText(context, space, spaceText, unitText);
    }

    public void showEmptyState(@NonNull Context context, long space)
    {
        spaceLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        emptyStateLayout.setVisibility(VISIBLE);

        TextView message  = (TextView)emptyStateLayout.findViewById(com.renratro.android.mediabackup.vault.R.id.empty_message);
        // A positive space is formatted into the empty message. Zero or a negative value shows the
        // separate zero message instead; for example, space 0 gives the zero message.
        String text = (space > 0) ?
                context.getString(com.renratro.android.mediabackup.vault.R.string.optimize_device_space_card_empty_message, AppUtils.formatFileSize(context, space)) :
                context.getString(com.renratro.android.mediabackup.vault.R.string.optimize_device_space_zero_message);
        message.setText(text);
    }
}
