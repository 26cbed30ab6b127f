/*
 * Implements a two-tab header that switches between Albums and DeviceFolders. A tap on either tab
 * view, or a call to selectTab, goes through onClick. onClick records the new tab, sets opposite
 * selected states on each tab's container, text and underline, bolds the chosen label, and
 * notifies the listener. The constructor selects a first tab before any listener can be set, so
 * that first selection is never reported. When feature_album is off, the albums tab is removed and
 * device folders is selected instead.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.FontApplier;
import com.renratro.android.obfuscated.SystemServiceProvider;

public class ExploreTabLayout extends LinearLayout implements View.OnClickListener
{
    public enum ExploreTab
    {
        Albums, DeviceFolders
    }

    public View albumsView;

    public TextView albumsTextView;

    public View albumsUnderline;

    public View deviceFoldersView;

    public TextView deviceFoldersTextView;

    public View deviceFoldersUnderline;

    /**
     * Null until the constructor's first onClick call, and after that always one of the two tabs.
     */
    public ExploreTab currentExploreTab;

    /**
     * Null until setExploreTabClickListener runs, and called only when the selected tab actually
     * changes.
     */
    public ExploreTabLayout.OnExploreTabClickListener exploreTabClickListener;

    public ExploreTabLayout(Context context)
    {
        this(context, null);
    }

    public ExploreTabLayout(Context context, AttributeSet attributes)
    {
        this(context, attributes, 0);
    }

    public ExploreTabLayout(Context context, AttributeSet attributes, int defStyleAttr)
    {
        super(context, attributes, defStyleAttr);

        LayoutInflater layoutInflater = (LayoutInflater)SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.explore_tab_layout, this, true);

        albumsView = findViewById(com.renratro.android.mediabackup.vault.R.id.explore_tab_layout_albums);
        albumsTextView = (TextView)findViewById(com.renratro.android.mediabackup.vault.R.id.explore_tab_layout_albums_text);
        albumsUnderline = findViewById(com.renratro.android.mediabackup.vault.R.id.explore_tab_layout_albums_underline);
        deviceFoldersView = findViewById(com.renratro.android.mediabackup.vault.R.id.explore_tab_layout_device_folders);
        deviceFoldersTextView = (TextView)findViewById(com.renratro.android.mediabackup.vault.R.id.explore_tab_layout_device_folders_text);
        deviceFoldersUnderline = findViewById(com.renratro.android.mediabackup.vault.R.id.explore_tab_layout_device_folders_underline);

        albumsView.setOnClickListener(this);
        deviceFoldersView.setOnClickListener(this);

        if (FeatureFlags2.isEnabled(context, R.bool.feature_album))
        {
            onClick(albumsView);
        }
        else
        {
            // INVISIBLE hides the underline but keeps its space, while GONE removes the albums tab
            // from the layout entirely.
            deviceFoldersUnderline.setVisibility(View.INVISIBLE);
            albumsView.setVisibility(View.GONE);
            onClick(deviceFoldersView);
        }
    }

    public void selectTab(ExploreTab tab)
    {
        // Any value other than Albums, including null, selects device folders.
        onClick((tab == ExploreTab.Albums) ? albumsView : deviceFoldersView);
    }

    public ExploreTab getCurrentExploreTab()
    {
        return currentExploreTab;
    }

    @Override
    public void onClick(View view)
    {
        // A tap on the tab that is already selected falls through to the return, so nothing is
        // restyled and the listener is not called.
        if (view == albumsView && currentExploreTab != ExploreTab.Albums)
        {
            currentExploreTab = ExploreTab.Albums;
        }
        else if (view == deviceFoldersView && currentExploreTab != ExploreTab.DeviceFolders)
        {
            currentExploreTab = ExploreTab.DeviceFolders;
        }
        else
        {
            return;
        }

        // All six views are set on every change, so the two tabs always hold opposite selected
        // states.
        boolean selectFirstTab = currentExploreTab == ExploreTab.Albums;
        albumsView.setSelected(selectFirstTab);
        albumsTextView.setSelected(selectFirstTab);
        albumsUnderline.setSelected(selectFirstTab);
        deviceFoldersView.setSelected(!selectFirstTab);
        deviceFoldersTextView.setSelected(!selectFirstTab);
        deviceFoldersUnderline.setSelected(!selectFirstTab);

        // If getTypeface returns null, the platform's DEFAULT_BOLD or DEFAULT typeface is used
        // instead.
        Typeface boldTypeFace = FontApplier.getTypeface(getContext(), Typeface.BOLD);
        boldTypeFace = (boldTypeFace != null) ? boldTypeFace : Typeface.DEFAULT_BOLD;

        Typeface normalTypeFace = FontApplier.getTypeface(getContext(), Typeface.NORMAL);
        normalTypeFace = (normalTypeFace != null) ? normalTypeFace : Typeface.DEFAULT;

        albumsTextView.setTypeface((selectFirstTab) ? boldTypeFace : normalTypeFace);
        deviceFoldersTextView.setTypeface((selectFirstTab) ? normalTypeFace : boldTypeFace);

        if (exploreTabClickListener != null)
        {
            exploreTabClickListener.onTabSelected(currentExploreTab);
        }
    }

    /**
     * Passing null stops notifications, because onClick checks for null before calling the
     * listener.
     */
    public void setExploreTabClickListener(ExploreTabLayout.OnExploreTabClickListener listener)
    {
        exploreTabClickListener = listener;
    }

    public interface OnExploreTabClickListener
    {
        void onTabSelected(ExploreTab tab);
    }
}
